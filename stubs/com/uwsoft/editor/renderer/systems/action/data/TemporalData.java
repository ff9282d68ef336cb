// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

import com.badlogic.gdx.math.Interpolation;

/**
 * An action that runs for duration seconds, its progress eased by interpolation (null: linear).
 */
public class TemporalData extends ActionData {
    public float duration;
    public float passedTime;
    public boolean began;
    public boolean complete;
    public Interpolation interpolation;

    public TemporalData(Interpolation interpolation, float duration) {
        this.interpolation = interpolation;
        this.duration = duration;
    }
}
