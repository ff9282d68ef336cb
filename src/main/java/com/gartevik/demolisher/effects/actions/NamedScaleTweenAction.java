/*
 * Scales one named item of an entity's particle effect from its current scale to a target. The
 * begin hook stores the item's scaleX and scaleY as the start. Each update writes the linear blend
 * for the given percent. The end hook forwards to finish.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleComponent2;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class NamedScaleTweenAction<T extends NamedScaleTweenData> extends TemporalAction {

	private ComponentMapper<ParticleComponent2> componentMapper = ComponentMapper.getFor(ParticleComponent2.class);
	
	@Override
	public void begin(Entity entity, TemporalData tweenData) {
		captureScale(entity, (T) tweenData);
	}
	
	@Override
    public void end(Entity entity, TemporalData tweenData) {
        finish(entity, (T) tweenData);
    }

	@Override
	public void update(float percent, Entity entity, TemporalData tweenData) {
		interpolate(percent, entity, (T) tweenData);
	}
	
	public void interpolate(float percent, Entity entity, T tweenData) {
		ParticleComponent2 particleComponent = componentMapper.get(entity);

        // Here startX and startY hold scales, not coordinates; from (1, 1) to (3, 2), percent 0.5
        // gives (2, 1.5).
        float newScaleX = tweenData.startX + (tweenData.endX - tweenData.startX) * percent;
        float newScaleY = tweenData.startY + (tweenData.endY - tweenData.startY) * percent;
		particleComponent.particleEffect.itemStates.get(tweenData.elementName).scaleX = newScaleX;
        particleComponent.particleEffect.itemStates.get(tweenData.elementName).scaleY = newScaleY;
	}

	public void captureScale(Entity entity, T tweenData) {
		ParticleComponent2 particleComponent = componentMapper.get(entity);
		// The scale is read only at begin, so any change other code makes to the item's scale
		// during the tween is overwritten on the next update.
		tweenData.startX = particleComponent.particleEffect.itemStates.get(tweenData.elementName).scaleX;
		tweenData.startY = particleComponent.particleEffect.itemStates.get(tweenData.elementName).scaleY;
	}
	
	public void finish(Entity entity, T tweenData) {
		
	}

}
