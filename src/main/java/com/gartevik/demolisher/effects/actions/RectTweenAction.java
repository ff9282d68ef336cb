/*
 * Moves an entity's particle emitter from its current x and y to endX and endY. begin copies the
 * emitter position into startX and startY, each update blends both coordinates linearly with the
 * same progress, and end calls finish, which has an empty body, so the emitter stays where the
 * last update left it.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class RectTweenAction<T extends RectTweenData> extends TemporalAction {

    private ComponentMapper<ParticleEmitterComponent> componentMapper;

    public RectTweenAction() {
        componentMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    }

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureRect(entity, (T)tweenData);
    }

    @Override
    public void end(Entity entity, TemporalData tweenData) {
        finish(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyRectTween(progress, entity, (T)tweenData);
    }

    protected void applyRectTween(float progress, Entity entity, T tweenData) {
        ParticleEmitterComponent particleEmitterComponent = componentMapper.get(entity);
        // E.g. start (0, 100), end (40, 0) at progress 0.25 gives x 10 and y 75.
        particleEmitterComponent.emitter.x = tweenData.startX + (tweenData.endX - tweenData.startX) * progress;
        particleEmitterComponent.emitter.y = tweenData.startY + (tweenData.endY - tweenData.startY) * progress;
    }

    public void captureRect(Entity entity, T tweenData) {
        ParticleEmitterComponent particleEmitterComponent = componentMapper.get(entity);
        tweenData.startX = particleEmitterComponent.emitter.x;
        tweenData.startY = particleEmitterComponent.emitter.y;
    }

    /**
     * Reached from end; subclasses can override it to act once the tween completes.
     */
    public void finish(Entity entity, T tweenData) {

    }
}
