/*
 * Animates five orange, non-pulsing bolts that share one origin, with targets that drift sideways
 * near an anchor. setup creates the bolts and their per-bolt parallel arrays, and must run before
 * update or draw. update moves each target and passes it to its bolt. draw draws every bolt and
 * then restores the batch's blend mode.
 */
package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;

public class LightningSpawner 
{
	private LightningBolt[] bolts;
	private float[] timers;
	private float[] directions;
	private float[] xs;
	private float[] baseYs;
	private float minX;
	private float maxX;
	private Vector2 origin = new Vector2();
	private Vector2 anchor = new Vector2();
	private Vector2 target = new Vector2();
	private int boltCount = 5;
	
	public void setup(Vector2 origin, Vector2 anchor)
	{
		this.origin.set(origin);
		this.anchor.set(anchor);
		
		bolts = new LightningBolt[boltCount];
		timers = new float[boltCount];
		directions = new float[boltCount];
		xs = new float[boltCount];
		baseYs = new float[boltCount];
		minX = anchor.x - 70;
		maxX = anchor.x + 70;
		for (int i = 0; i < boltCount; i++) {
			LightningBolt bolt = new LightningBolt();
			bolt.setup(origin.x, origin.y, anchor.x, anchor.y, 25);
			bolt.setAmplitude(50f);
			bolt.setColor(LightningBolt.BoltColor.ORANGE);
			bolt.pulsing = false;
			// The path is rebuilt during a draw once at least 0.02 s has passed since the last
			// rebuild.
			bolt.cycleTime = 0.02f;
			bolt.width = 10f;
			bolt.branchChance = 2.2f;
			bolts[i] = bolt;
			timers[i] = MathUtils.random(0, 1.2f);
			directions[i] = 1;
			xs[i] = MathUtils.random(minX, maxX);
			baseYs[i] = anchor.y + MathUtils.random(-15f, 15f);
			target.set(xs[i], anchor.y);
			bolts[i].setPositions(origin, target);
		}
	}
	
	public void update(float dt)
	{
		for (int i = 0; i < boltCount; i++) {
			// Targets move 120 units per second. Leaving the x range 0 to 480 respawns a target
			// within 70 of the anchor.
			xs[i] += 120 * dt * directions[i];
			timers[i] -= dt;
			if (xs[i] < 0 || xs[i] > 480) {
				xs[i] = MathUtils.random(minX, maxX);
			}
			if (timers[i] <= 0) {
				timers[i] = MathUtils.random(0, 1.2f);
				// random(1, 10) returns an int from 1 to 10, so a jump happens only on 1 or 2, a
				// 20% chance. The direction is then rerolled 50/50.
				if (MathUtils.random(1, 10) < 3) {
					xs[i] = MathUtils.random(minX, maxX);
				}
				directions[i] = -1;
				if (MathUtils.randomBoolean())
					directions[i] = 1;
			}
			target.set(xs[i], baseYs[i]);
			bolts[i].setPositions(origin, target);
		}
	}
	
	public void draw()
	{
		for (int i = 0; i < boltCount; i++) {
			bolts[i].draw();
		}
		PolygonSpriteBatch spriteBatch = (PolygonSpriteBatch)MessageDispatcher.getGame().gameWorld.getBatch();
		if (bolts.length > 0)
			spriteBatch.setBlendFunction(770, 771);
	}

	public void setOrigin(Vector2 origin) {
		this.origin.set(origin);
	}
	
}
