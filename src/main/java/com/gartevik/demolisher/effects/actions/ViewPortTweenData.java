/*
 * Camera start and end coordinates plus a scale field, with a protected constructor that sets a
 * null interpolation and zero duration.
 */
package com.gartevik.demolisher.effects.actions;

import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class ViewPortTweenData extends TemporalData {

    public float startX;
    public float startY;

    public float endX;
    public float endY;

    public float scale;

    protected ViewPortTweenData() {
        super(null,0);
    }
}
