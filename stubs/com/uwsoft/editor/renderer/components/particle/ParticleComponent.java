// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components.particle;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

/**
 * The entity's own copy of a particle effect, scaled to world units by its factory.
 */
public class ParticleComponent implements Component {
    public String particleName = "";
    public ParticleEffect particleEffect;
    private float scale = 1f;

    /**
     * Sets the effect's scale (on top of the scale to world units).
     */
    public void scaleEffect(float scale) {
        particleEffect.scaleEffect(scale / this.scale);
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
