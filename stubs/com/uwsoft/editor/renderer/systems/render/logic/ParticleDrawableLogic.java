// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.render.logic;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

/**
 * Draws a particle entity's effect (ParticleSystem moves and steps it).
 */
public class ParticleDrawableLogic implements Drawable {
    @Override
    public void draw(Batch batch, Entity entity, float parentAlpha) {
        ParticleComponent particle = ComponentRetriever.get(entity, ParticleComponent.class);
        particle.particleEffect.draw(batch);
    }
}
