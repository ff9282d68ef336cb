/*
 * Tweens the first value of an entity's particle emitter toward a target. The begin hook reads the
 * current first value into the tween data's start, and each update writes start plus (end minus
 * start) times percent. The data object carries this start between the two calls, so two running
 * tweens sharing one data object would overwrite each other's start.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class FloatTweenAction<T extends FloatTweenData> extends TemporalAction {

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
        // With start 2, end 10 and percent 0.25 this writes 2 + 8 × 0.25 = 4; percent 1 lands
        // exactly on end.
        emitterComponent.emitter.firstValue = tweenData.start + (tweenData.end - tweenData.start) * percent;
    }

    public void captureStart(Entity entity, T tweenData) {
        ParticleEmitterComponent emitterComponent = componentMapper.get(entity);
        tweenData.start =  emitterComponent.emitter.firstValue;
    }
}
