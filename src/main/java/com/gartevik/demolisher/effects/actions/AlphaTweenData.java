/*
 * Start and end alpha for AlphaTweenAction, built with a null interpolation and zero duration.
 */
package com.gartevik.demolisher.effects.actions;

import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class AlphaTweenData extends TemporalData {

    public float startAlpha;
    public float endAlpha;

    protected AlphaTweenData() {
        super(null,0);
    }
}
