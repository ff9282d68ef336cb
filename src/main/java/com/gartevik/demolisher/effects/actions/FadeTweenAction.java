/*
 * Interpolates the alpha of an entity's particle emitter: begin copies the emitter's current alpha
 * into startAlpha, and each update writes the linear blend toward endAlpha. It consumes the
 * FadeTweenData built by ActionFactory's fade methods.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class FadeTweenAction<T extends FadeTweenData> extends TemporalAction {

    private ComponentMapper<ParticleEmitterComponent> componentMapper;

    public FadeTweenAction() {
        componentMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    }

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureFade(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyFade(progress, entity, (T)tweenData);
    }

    protected void applyFade(float progress, Entity entity, T tweenData) {
        // E.g. fading out from 0.8 at progress 0.25 gives 0.8 - 0.8 * 0.25 = 0.6.
        componentMapper.get(entity).emitter.alpha = tweenData.startAlpha + (tweenData.endAlpha - tweenData.startAlpha) * progress;
    }

    public void captureFade(Entity entity, T tweenData) {
        tweenData.startAlpha = componentMapper.get(entity).emitter.alpha;
    }
}
