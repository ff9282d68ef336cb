/*
 * Plain mutable holder pairing a world position with a damage value and its bounds.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.gdx.math.Vector3;

public class EffectTarget {
	public Vector3 position;
	public float damage;
	public float minDamage;
	public float maxDamage;
}
