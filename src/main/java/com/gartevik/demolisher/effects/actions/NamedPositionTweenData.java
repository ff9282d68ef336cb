/*
 * Carries the start and target coordinates of a named position tween; targetX and targetY become
 * endX and endY, while the action writes startX and startY.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;

public class NamedPositionTweenData extends NamedTweenData {
	
	public float startX;
	public float startY;
    public float endX;
    public float endY;

	public NamedPositionTweenData(Interpolation interpolation, float duration, float targetX, float targetY, String elementName) {
		super(interpolation, duration, elementName);
		this.endX = targetX;
		this.endY = targetY;
	}
}
