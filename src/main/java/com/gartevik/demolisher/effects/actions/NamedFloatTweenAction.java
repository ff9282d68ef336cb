/*
 * Tweens the height of one named item state inside an entity's particle effect. The begin hook
 * copies the item's current height into the data's start. Each update looks the item up by
 * elementName again and writes start plus (end minus start) times percent.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleComponent2;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class NamedFloatTweenAction<T extends NamedFloatTweenData> extends NamedTweenAction{

    private ComponentMapper<ParticleComponent2> componentMapper = ComponentMapper.getFor(ParticleComponent2.class);

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureHeight(entity, (T) tweenData);
    }

    @Override
    protected void update(float percent, Entity entity, TemporalData tweenData) {
        interpolate(percent, entity, (T) tweenData);
    }

    protected void interpolate(float percent, Entity entity, T tweenData) {
        ParticleComponent2 particleComponent = componentMapper.get(entity);

        // The item is fetched on every update rather than held, so each frame writes to whatever
        // entry is under that name at that moment.
        particleComponent.particleEffect.itemStates.get(tweenData.elementName).height = tweenData.start + (tweenData.end - tweenData.start) * percent;
    }

    public void captureHeight(Entity entity, T tweenData) {
        ParticleComponent2 particleComponent = componentMapper.get(entity);

        tweenData.start = particleComponent.particleEffect.itemStates.get(tweenData.elementName).height;
    }
}
