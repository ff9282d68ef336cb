/*
 * Target values endA and endB are set at construction; startA and startB are filled by
 * PairTweenAction from the emitter's first and second when the action begins.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class PairTweenData extends TemporalData {

    public float startA;
    public float startB;
    public float endA;
    public float endB;

    public PairTweenData(Interpolation tween, float duration, float endA, float endB) {
        super(tween,duration);
        this.endA = endA;
        this.endB = endB;
    }
}
