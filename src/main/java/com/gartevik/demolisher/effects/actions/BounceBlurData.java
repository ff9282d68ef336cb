/*
 * Parameters and scratch state for BounceBlurAction: amplitude and duration come from the caller,
 * savedX and savedY are filled when the action begins, and the game object is fetched at
 * construction, so the game must already exist.
 */
package com.gartevik.demolisher.effects.actions;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class BounceBlurData extends TemporalData {
    public float savedX;
    public float savedY;
    public float amplitude;
    public MainGame gameObject;

    public BounceBlurData(float amplitude, float duration) {
        super(null, duration);
        this.amplitude = amplitude;
        gameObject = MessageDispatcher.getGame();
    }
}
