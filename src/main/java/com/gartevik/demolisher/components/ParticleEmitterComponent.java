/*
 * Gives an entity a BlockData emitter whose transform reset puts back to defaults, and offers a
 * helper that builds an entity carrying one and adds it to the scene.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.render.scene.BlockData;

public class ParticleEmitterComponent implements Component, Pool.Poolable {
    public BlockData emitter;

    public ParticleEmitterComponent() {
        emitter = new BlockData();
    }

    @Override
    public void reset() {
        // Recreates the emitter if it was cleared, then sets scale 1, alpha 1, position and
        // rotation 0, visible true and no parent.
        if (emitter == null) emitter = new BlockData();
        emitter.scaleX = 1f;
        emitter.scaleY = 1f;
        emitter.alpha = 1f;
        emitter.x = 0f;
        emitter.y = 0f;
        emitter.rotation = 0f;
        emitter.visible = true;
        emitter.parent = null;
    }

    public static Entity createEmitter(MainGame mainGame) {
        // A plain Entity, not one taken from an engine pool, handed to the game's sceneLoader.
        Entity emitterEntity = new Entity();

        ParticleEmitterComponent emitterComponent = new ParticleEmitterComponent();
        emitterComponent.emitter = new BlockData();
        emitterEntity.add(emitterComponent);

        mainGame.sceneLoader.addEntity(emitterEntity);

        return emitterEntity;
    }
}
