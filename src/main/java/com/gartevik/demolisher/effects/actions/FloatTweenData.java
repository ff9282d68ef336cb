/*
 * Holds the target of a first-value emitter tween; start is filled in by the action's begin hook,
 * so the constructor only takes end.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class FloatTweenData extends TemporalData {

    public float start;
    public float end;

    public FloatTweenData(Interpolation interpolation, float duration, float end) {
        super(interpolation, duration);
        this.end = end;
    }
}
