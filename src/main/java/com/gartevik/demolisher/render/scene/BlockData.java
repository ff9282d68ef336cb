/*
 * Holds one object's position, offsets, scales, rotation, alpha, visibility, selection, tint, glow
 * and tween value slots as public fields. Other code reads and writes these fields directly. show
 * and hide only set visible.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.Color;

/**
 * Plain mutable render and transform state: one per item of a CompositeInstance, the state of a
 * ParticleEmitterComponent, and the motion of spell units. Defaults are neutral: no offset,
 * scale 1, alpha 1, visible, no tint and no glow.
 */
public class BlockData {
    public float x;
    public float y;
    public float posX;
    public float posY;
    public float offsetX;
    public float offsetY;
    public float height;
    public float widthDelta;
    public float heightDelta;
    public float scale = 1f;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation;
    public float alpha = 1f;
    public boolean visible = true;
    public boolean selected;

    /** Null keeps the renderer's own tint. */
    public Color tint;

    public boolean glowEnabled;
    /**
     * Has no default and stays null until it is assigned, whatever glowEnabled is set to.
     */
    public Color glowColor;
    public float glowScale = 1f;

    /** Owner of this state, if any. */
    public Object parent;

    /** Value slots that tween actions drive. */
    public float first;
    public float second;
    public float firstValue;
    public float secondValue;
    public float value;

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }
}
