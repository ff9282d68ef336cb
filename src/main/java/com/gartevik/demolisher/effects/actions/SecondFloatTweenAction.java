/*
 * Tweens the second value of an entity's particle emitter, as FloatTweenAction does for the first
 * value. Begin stores the current second value as start. Each update writes start plus (end minus
 * start) times percent.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class SecondFloatTweenAction<T extends SecondFloatTweenData> extends TemporalAction {

    private ComponentMapper<ParticleEmitterComponent> componentMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureStart(entity, (T) tweenData);
    }

    @Override
    protected void update(float percent, Entity entity, TemporalData tweenData) {
        interpolate(percent, entity, (T) tweenData);
    }

    protected void interpolate(float percent, Entity entity, T tweenData) {
        ParticleEmitterComponent emitterComponent = componentMapper.get(entity);
        // For start 0, end 5 and percent 0.4 this writes 2.
        emitterComponent.emitter.secondValue = tweenData.start + (tweenData.end - tweenData.start) * percent;
    }

    public void captureStart(Entity entity, T tweenData) {
        ParticleEmitterComponent emitterComponent = componentMapper.get(entity);
        // Start is read from the emitter at begin, so a tween started again later begins from
        // wherever the value was left.
        tweenData.start =  emitterComponent.emitter.secondValue;
    }
}
