/*
 * Target x and y are set at construction; startX and startY are filled by RectTweenAction from the
 * emitter position when the action begins.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.gdx.math.Interpolation;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class RectTweenData extends TemporalData {

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    public RectTweenData(Interpolation tween, float duration, float endX, float endY) {
        super(tween,duration);
        this.endX = endX;
        this.endY = endY;
    }
}
