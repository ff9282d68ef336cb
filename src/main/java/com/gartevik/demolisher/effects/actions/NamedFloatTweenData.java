/*
 * Adds a float start and end to the named tween data; end comes from the constructor and start is
 * captured when the action begins.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;

public class NamedFloatTweenData extends NamedTweenData {

    public float start;
    public float end;

    public NamedFloatTweenData(Interpolation interpolation, float duration, String elementName, float end) {
        super(interpolation, duration, elementName);
        this.end = end;
    }
}
