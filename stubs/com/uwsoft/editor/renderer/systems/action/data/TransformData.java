// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

import com.badlogic.gdx.math.Interpolation;

/**
 * A tween of the entity's TransformComponent x, y and rotation, or of its TintComponent alpha:
 * from the values at begin to the end values; a relative tween adds the end values instead.
 */
public class TransformData extends TemporalData {
    public float startX, startY, startRotation, startAlpha;
    public float endX, endY, endRotation, endAlpha;
    public boolean moves, rotates, fades, relative;

    public TransformData(Interpolation interpolation, float duration) {
        super(interpolation, duration);
    }
}
