/*
 * Moves one named item of an entity's particle effect in a straight line to a target position. The
 * begin hook records the item's current x and y as the start. Each update places the item at start
 * plus (end minus start) times percent on both axes. The end hook forwards to finish.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ParticleComponent2;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class NamedPositionTweenAction<T extends NamedPositionTweenData> extends TemporalAction {

	private ComponentMapper<ParticleComponent2> componentMapper = ComponentMapper.getFor(ParticleComponent2.class);
	
	@Override
	public void begin(Entity entity, TemporalData tweenData) {
		captureBounds(entity, (T) tweenData);
	}
	
	@Override
    public void end(Entity entity, TemporalData tweenData) {
        finish(entity, (T) tweenData);
    }

	@Override
	public void update(float percent, Entity entity, TemporalData tweenData) {
		interpolate(percent, entity, (T) tweenData);
	}
	
	/**
	 * Both axes use the same percent, so the path stays a straight segment even when the
	 * interpolation eases the timing.
	 */
	public void interpolate(float percent, Entity entity, T tweenData) {
		ParticleComponent2 particleComponent = componentMapper.get(entity);

        // Starting at (0, 0) toward (100, 40), percent 0.5 gives (50, 20).
        float newX = tweenData.startX + (tweenData.endX - tweenData.startX) * percent;
        float newY = tweenData.startY + (tweenData.endY - tweenData.startY) * percent;
		particleComponent.particleEffect.itemStates.get(tweenData.elementName).x = newX;
        particleComponent.particleEffect.itemStates.get(tweenData.elementName).y = newY;
	}

	public void captureBounds(Entity entity, T tweenData) {
		ParticleComponent2 particleComponent = componentMapper.get(entity);
		tweenData.startX = particleComponent.particleEffect.itemStates.get(tweenData.elementName).x;
		tweenData.startY = particleComponent.particleEffect.itemStates.get(tweenData.elementName).y;
	}
	
	public void finish(Entity entity, T tweenData) {
		
	}

}
