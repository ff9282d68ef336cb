/*
 * Base for Ashley iterating systems that hands each entity matched by the family, with the frame's
 * delta time, to the subclass's updateEntity.
 */
package com.gartevik.demolisher.bot;

public abstract class EntityUpdateSystem extends com.badlogic.ashley.systems.IteratingSystem {
	
	protected boolean enabled = true;

	public EntityUpdateSystem(com.badlogic.ashley.core.Family family) {
		super(family);
	}
	
	@Override
	protected void processEntity(com.badlogic.ashley.core.Entity entity, float deltaTime) {
		updateEntity(entity, deltaTime);
	}
	
	protected abstract void updateEntity (com.badlogic.ashley.core.Entity entity, float deltaTime);

}
