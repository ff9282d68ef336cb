/*
 * Keeps a set of lightning bolts that are configured and drawn as one unit, and can be recycled
 * through a libGDX Pool. populate replaces the bolts with new ones parked off screen. Each setter
 * copies its value onto every bolt. drawAll advances a shared clock, sets every bolt's amplitude
 * from it, draws each bolt and then restores the batch's blend mode. reset restarts every bolt
 * when the group is freed back to a pool.
 */
package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.core.MessageDispatcher;

public class BoltGroup implements Pool.Poolable {
	private Array<LightningBolt> bolts;
	private float time;
	
	public BoltGroup() 
	{
		bolts = new Array<LightningBolt>();
		time = 0.0f;
	}
	
	/**
	 * Discards any current bolts. Each new bolt gets a random width from 7 to 20 and uses segments
	 * path steps.
	 */
	public void populate(int number, int segments) 
	{
		bolts.clear();
		for (int i = 0; i < number; ++i) {
			LightningBolt bolt = new LightningBolt();
			
			bolt.setWidth(MathUtils.random(7f, 20f));
			// starting points somewhere off screen
			bolt.setup(-1000f, 0f, -1000f, 100f, segments);
			bolts.add(bolt);
		}
	}

	public void drawAll()
	{
		time += Gdx.graphics.getDeltaTime();
		for (int i = 0; i < bolts.size; ++i) {
			// Amplitude swings between 40 and 54 every 1.8 s. At time 0 it is |cos 0°|*14+40 = 54,
			// and at 0.9 s cos 90° gives 40. This overrides any value passed to setAmplitude.
			float amplitude = Math.abs(MathUtils.cosDeg(time * 100f) * 14) + 40;
			bolts.get(i).setAmplitude(amplitude);
			bolts.get(i).draw();
		}

		// back to regular alpha blending (src alpha, one minus src alpha)
		PolygonSpriteBatch spriteBatch = (PolygonSpriteBatch)MessageDispatcher.getGame().gameWorld.getBatch();
		// With no bolts, nothing has switched the batch to additive blending, so there is nothing
		// to undo.
		if (bolts.size > 0)
			spriteBatch.setBlendFunction(770, 771);
	}

	@Override
	public void reset() 
	{
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).restart();
		}
	}

	public void stopAll() {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).stop();
		}
	}

	public void setAmplitude(float amplitude) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).setAmplitude(amplitude);
		}
	}

	/**
	 * Only stores the endpoints; each bolt's path picks them up at its next rebuild.
	 */
	public void setPositions(Vector2 origin, Vector2 target) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).setPositions(origin, target);
		}
	}
	/**
	 * Also recomputes each bolt's path points immediately.
	 */
	public void setEndpoints(Vector2 origin, Vector2 target) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).setEndpoints(origin, target);
		}
	}

	public void setAlpha(float alpha) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).alpha = alpha;
		}
	}

	public void setColor(LightningBolt.BoltColor colorType) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).setColor(colorType);
		}
	}

	public void configure(Vector2 pointA, Vector2 pointB, LightningBolt.BoltColor color)
	{
		for (int i = 0; i < bolts.size; ++i) {
			LightningBolt bolt = bolts.get(i);
			bolt.setColor(color);
			bolt.setPositions(pointA, pointB);
		}
	}

	public void setBranchChance(float branchChance) {
		for (int i = 0; i < bolts.size; ++i) {
			bolts.get(i).branchChance = branchChance;
		}
	}

}
