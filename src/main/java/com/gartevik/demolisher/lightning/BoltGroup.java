package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * Bolts driven together. BoltGroupPool reuses groups, and the pool calls reset when a group is
 * freed.
 */
public class BoltGroup implements Pool.Poolable {
	private Array<LightningBolt> bolts;
	private float time;
	
	public BoltGroup() 
	{
		bolts = new Array<LightningBolt>();
		time = 0.0f;
	}
	
	public void populate(int number, int segments) 
	{
		// Cleared first, so populating again replaces the bolts instead of adding to them.
		bolts.d();
		for (int i = 0; i < number; ++i) {
			LightningBolt bolt = new LightningBolt();
			
			bolt.setWidth(MathUtils.random(7f, 20f));
			// starting points somewhere off screen
			bolt.setup(-1000f, 0f, -1000f, 100f, segments);
			bolts.a(bolt);
		}
	}

	public void drawAll()
	{
		time += Gdx.b.e();
		for (int i = 0; i < bolts.b; ++i) {
			// Recomputed from the group clock every frame, so any setAmplitude on these bolts is
			// overridden.
			float amplitude = Math.abs(MathUtils.d(time * 100f) * 14) + 40;
			bolts.a(i).setAmplitude(amplitude);
			bolts.a(i).draw();
		}

		// back to regular alpha blending (src alpha, one minus src alpha)
		m spriteBatch = (m)MessageDispatcher.getGame().renderer.get();
		if (bolts.b > 0)
			spriteBatch.a(770, 771);
	}

	@Override
	public void reset() 
	{
		for (int i = 0; i < bolts.b; ++i) {
			// Bolts keep their segments, positions and colour. Only sparks and timing start over.
			bolts.a(i).restart();
		}
	}

	public void stopAll() {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).stop();
		}
	}

	public void setAmplitude(float amplitude) {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).setAmplitude(amplitude);
		}
	}

	public void setPositions(Vector2 origin, Vector2 target) {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).setPositions(origin, target);
		}
	}
	public void setEndpoints(Vector2 origin, Vector2 target) {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).setEndpoints(origin, target);
		}
	}

	public void setColor(LightningBolt.BoltColor colorType) {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).setColor(colorType);
		}
	}

	public void configure(Vector2 pointA, Vector2 pointB, LightningBolt.BoltColor color)
	{
		for (int i = 0; i < bolts.b; ++i) {
			LightningBolt bolt = bolts.a(i);
			bolt.setColor(color);
			// Stores the ends only, and the shape follows at each bolt's next rebuild.
			// setEndpoints recomputes points at once.
			bolt.setPositions(pointA, pointB);
		}
	}

	public void setBranchChance(float branchChance) {
		for (int i = 0; i < bolts.b; ++i) {
			bolts.a(i).branchChance = branchChance;
		}
	}

}
