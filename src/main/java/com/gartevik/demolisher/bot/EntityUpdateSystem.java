package com.gartevik.demolisher.bot;

/**
 * Subclasses implement updateEntity; each entity in the family is forwarded to it unchanged.
 */
public abstract class EntityUpdateSystem extends com.badlogic.a.c.a_2 {
	
	protected boolean enabled = true;

	public EntityUpdateSystem(com.badlogic.a.a.h_2 family) {
		super(family);
	}
	
	@Override
	protected void processEntity(com.badlogic.a.a.e_2 entity, float deltaTime) {
		updateEntity(entity, deltaTime);
	}
	
	protected abstract void updateEntity (com.badlogic.a.a.e_2 entity, float deltaTime);

}
