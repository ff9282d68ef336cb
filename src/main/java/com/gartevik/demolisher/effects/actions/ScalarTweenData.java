/*
 * The end value is set at construction; startValue is filled by ScalarTweenAction from the emitter
 * when the action begins.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class ScalarTweenData extends TemporalData {

    public float startValue;
    public float endValue;

    public ScalarTweenData(Interpolation tween, float duration, float endValue) {
        super(tween,duration);
        this.endValue = endValue;
    }
}
