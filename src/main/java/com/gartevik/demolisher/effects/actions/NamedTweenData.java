/*
 * Adds an element name to timed tween data; the named actions use it as the key into the particle
 * effect's item states.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class NamedTweenData extends TemporalData {

	public String elementName;

	public NamedTweenData (Interpolation interpolation, float duration, String elementName) {
		super(interpolation, duration);
		this.elementName = elementName;
	}
}
