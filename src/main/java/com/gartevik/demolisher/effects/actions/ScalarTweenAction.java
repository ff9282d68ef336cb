/*
 * Tweens the single value of an entity's particle emitter: begin stores the current value as
 * startValue, and each update writes the linear blend toward endValue. The entity needs a
 * ParticleEmitterComponent throughout.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class ScalarTweenAction<T extends ScalarTweenData> extends TemporalAction {

    private ComponentMapper<ParticleEmitterComponent> componentMapper;

    public ScalarTweenAction() {
        componentMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    }

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureScalar(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyScalar(progress, entity, (T)tweenData);
    }

    protected void applyScalar(float progress, Entity entity, T tweenData) {
        // E.g. start 2, end 10 at progress 0.75 gives 2 + 8 * 0.75 = 8.
        componentMapper.get(entity).emitter.value = tweenData.startValue + (tweenData.endValue - tweenData.startValue) * progress;
    }

    public void captureScalar(Entity entity, T tweenData) {
        tweenData.startValue = componentMapper.get(entity).emitter.value;
    }
}
