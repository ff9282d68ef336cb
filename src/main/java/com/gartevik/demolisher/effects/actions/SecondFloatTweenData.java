/*
 * Holds the target of a second-value emitter tween; only end is set here, since start is read from
 * the emitter when the action begins.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class SecondFloatTweenData extends TemporalData {

    public float start;
    public float end;

    public SecondFloatTweenData(Interpolation interpolation, float duration, float end) {
        super(interpolation, duration);
        this.end = end;
    }
}
