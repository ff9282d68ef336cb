/*
 * Start and end coordinates for ViewPortTweenAction; the protected constructor fixes a null
 * interpolation and zero duration.
 */
package com.gartevik.demolisher.effects.actions;

import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class PositionTweenData extends TemporalData {

    public float startX;
    public float startY;

    public float endX;
    public float endY;

    protected PositionTweenData() {
        super(null,0);
    }
}
