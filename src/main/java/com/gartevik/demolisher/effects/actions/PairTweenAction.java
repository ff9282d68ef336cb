/*
 * Drives two emitter values, first and second, together from their current values to endA and
 * endB. begin snapshots both into startA and startB, each update blends both linearly with the
 * same progress, and end calls finish, which has an empty body. The values therefore stay wherever
 * the last update put them.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class PairTweenAction<T extends PairTweenData> extends TemporalAction {

    private ComponentMapper<ParticleEmitterComponent> componentMapper;

    public PairTweenAction() {
        componentMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    }

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        capturePair(entity, (T)tweenData);
    }

    @Override
    public void end(Entity entity, TemporalData tweenData) {
        finish(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyPairTween(progress, entity, (T)tweenData);
    }

    protected void applyPairTween(float progress, Entity entity, T tweenData) {
        ParticleEmitterComponent particleEmitterComponent = componentMapper.get(entity);
        // Both channels share one progress; e.g. startA 0, endA 10, startB 5, endB 1 at progress
        // 0.5 gives first 5 and second 3.
        particleEmitterComponent.emitter.first = tweenData.startA + (tweenData.endA - tweenData.startA) * progress;
        particleEmitterComponent.emitter.second = tweenData.startB + (tweenData.endB - tweenData.startB) * progress;
    }

    public void capturePair(Entity entity, T tweenData) {
        ParticleEmitterComponent particleEmitterComponent = componentMapper.get(entity);
        tweenData.startA = particleEmitterComponent.emitter.first;
        tweenData.startB = particleEmitterComponent.emitter.second;
    }

    /**
     * Reached from end; subclasses can override it to act once the tween completes.
     */
    public void finish(Entity entity, T tweenData) {

    }
}
