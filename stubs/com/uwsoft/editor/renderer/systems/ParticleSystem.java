// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

/**
 * Keeps each particle effect at its entity's position and steps it each frame.
 */
public class ParticleSystem extends IteratingSystem {
    public ParticleSystem() {
        super(Family.all(ParticleComponent.class, TransformComponent.class).get());
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        ParticleComponent particle = ComponentRetriever.get(entity, ParticleComponent.class);
        TransformComponent transform = ComponentRetriever.get(entity, TransformComponent.class);
        particle.particleEffect.setPosition(transform.x, transform.y);
        particle.particleEffect.update(deltaTime);
    }
}
