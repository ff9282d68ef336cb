/*
 * Carries the start and target scale of a named scale tween; the constructor's targetX and targetY
 * become endX and endY, and the action fills startX and startY.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;

public class NamedScaleTweenData extends NamedTweenData {
	
	public float startX;
	public float startY;
    public float endX;
    public float endY;

	public NamedScaleTweenData(Interpolation interpolation, float duration, float targetX, float targetY, String elementName) {
		super(interpolation, duration, elementName);
		this.endX = targetX;
		this.endY = targetY;
	}
}
