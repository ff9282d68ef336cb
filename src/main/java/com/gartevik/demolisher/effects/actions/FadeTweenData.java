/*
 * The end alpha is set at construction; startAlpha stays 0 until FadeTweenAction's begin reads it
 * from the emitter.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class FadeTweenData extends TemporalData {

    public float startAlpha;
    public float endAlpha;

    public FadeTweenData(Interpolation tween, float duration, float endAlpha) {
        super(tween,duration);
        this.endAlpha = endAlpha;
    }
}
