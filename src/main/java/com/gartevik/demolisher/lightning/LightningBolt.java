/*
 * Draws one lightning bolt between an origin and a target as a textured triangle strip, plus
 * short-lived spark sprites. computePoints lays a random walk of segments + 1 points, and
 * computeNormals turns each point into two vertices, one width away on either side. Each draw
 * switches the batch to additive blending and calls update. update ages the sparks, fades the
 * strip over a cycle, and rebuilds it every cycleTime unless stopped. draw then draws the sparks
 * and the strip. setup must run first, because allocate creates the arrays there.
 */
package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.MathHelper;

import java.util.HashMap;

public class LightningBolt {

	// points
	private float originX;
	private float originY;
	private float targetX;
	private float targetY;
	public float cycleTime = 0.15f;
	private float timer;
	private boolean stopped;

	// look
	public float width;
	private boolean built;
	private Color color;
	private int segments;
	private float amplitude;
	/**
	 * Set by setup and restart. The next computePoints then spawns a spark at every interior point
	 * and clears this flag.
	 */
	private boolean fresh;
	public enum BoltColor {
		BLUE,
		ORANGE,
		RED,
		GREEN
	}
	public boolean pulsing = true;
	// Scales the alpha of the strip and its sparks; 1 draws them as computed.
	public float alpha = 1f;
	private boolean showGlow = true;
	private BoltColor colorType = BoltColor.BLUE;
	/**
	 * Percent chance, on the 0 to 100 scale, that an interior point spawns a spark on a rebuild.
	 */
	public float branchChance = 25.0f;
	
	// geometry
	private int rowCount;
	private int stride;
	private float[] vertices;
	private float[] points;
	private short[] indices;
	public HashMap<BoltColor, String> colorNames = new HashMap<BoltColor, String>();
	public HashMap<BoltColor, Color> colorValues = new HashMap<BoltColor, Color>();
	
	
	// temp vectors
	private Vector2 workA = new Vector2();
	private Vector2 workB = new Vector2();
	private Vector2 workC = new Vector2();

	// sparks
	public class Spark {
		public float posX, posY;
		public float angle;
		public float scale;
		public float size;
		public float alpha;
		public float life;
	}
	
	private Array<Spark> sparks = new Array<Spark>();
	private Array<Spark> sparkPool = new Array<Spark>();
	/**
	 * Sparks are removed from sparks only after the update loop, so the index-based loop does not
	 * skip any.
	 */
	private Array<Spark> deadSparks = new Array<Spark>();
	
	
	public LightningBolt()
	{
		color = new Color();
		built = false;
		cycleTime = 0.15f;
		timer = 0.0f;
		showGlow = true; stopped = false;
		segments = 15;
		fresh = true;
		amplitude = 50f;
		width = 19f;
		colorType = BoltColor.BLUE;
		branchChance = 25.0f;
		initColors();
	}
	private void initColors() {
		colorNames.put(BoltColor.BLUE, "blue");
		colorNames.put(BoltColor.ORANGE, "orange");
		colorNames.put(BoltColor.RED, "red");
		colorNames.put(BoltColor.GREEN, "green");
		
		colorValues.put(BoltColor.BLUE, new Color(5f/256f, 23f/256f, 130f/256f, 1.0f));
		colorValues.put(BoltColor.ORANGE, new Color(220f/256f, 141f/256f, 13f/256f, 1.0f));
		colorValues.put(BoltColor.RED, new Color(114f/256f, 4f/256f, 4f/256f, 1.0f));
		colorValues.put(BoltColor.GREEN, new Color(0f/256f, 256f/256f, 0f/256f, 1.0f));
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public void stop() {
		stopped = true;
	}
	/**
	 * Returns every live spark to the pool and empties the live list, so the next build spawns a
	 * full first-pass set.
	 */
	public void restart() {
		stopped = false;
		fresh = true;
		
		for (int i = 0; i < sparks.size; ++i) {
			freeSpark(sparks.get(i));
		}
		for (int i = 0; i < deadSparks.size; ++i) {
			sparks.removeValue(deadSparks.get(i),  true);
		}
		deadSparks.clear();
		
		// For cycleTime 0.15 this gives 0 to 0.15 s, a random phase within the cycle.
		timer = MathUtils.random(0, 1000 * cycleTime) / 1000.0f;
	}
	public void setEndpoints(Vector2 p1, Vector2 p2)
	{
		setPositions(p1, p2);
		computePoints();
	}
	
	public void setPositions(Vector2 p1, Vector2 p2)
	{
		this.originX = p1.x;
		this.originY = p1.y;
		this.targetX = p2.x;
		this.targetY = p2.y;
	}

	/**
	 * Creates a spark only when the pool is empty. A reused spark keeps the life of 1.0 set by
	 * freeSpark; a new one starts at 0.
	 */
	private Spark obtainSpark()
	{
		if (sparkPool.size == 0) {
			Spark fresh = new Spark();
			sparkPool.add(fresh);
		}
		Spark spark =  sparkPool.pop();
		spark.angle = MathUtils.random(0f, 360f);
		sparks.add(spark);
		return spark;
	}
	
	private void freeSpark(Spark spark)
	{
		deadSparks.add(spark);
		sparkPool.add(spark);
		spark.alpha = 0.0f;
		spark.life = 1.0f;
	}
	public void allocate()
	{
		// Example with segments 15: 32 vertices (160 floats), 90 indices for 30 triangles, and 32
		// point floats.
		rowCount = segments * 2;
		stride = 5;
		vertices = new float[stride * (rowCount + 2)] ;
		indices = new short[rowCount * 3];
		points = new float [(segments + 1) * 2];
	}
	public void setup(float startX, float startY, float endX, float endY, int segments) {
		timer = MathUtils.random(0, 1000 * cycleTime) / 1000.0f;

		fresh = true;
		originX = startX;
		originY = startY;
		targetX = endX;
		targetY = endY;
		this.segments = segments;
		allocate();
		build();
	}
	
	private void build()
	{
		computePoints();
		computeNormals();
		built = true;
	}

	private void computePoints() {
		// first point
		points[0] = originX; // x
		points[1] = originY; // y
		
		// last point
		points[points.length - 2 ] = targetX; // x
		points[points.length - 1] = targetY; // y
		

		workA.set(targetX, targetY);
		workA.sub(originX, originY);
		
		float length = workA.len();
		float segmentLength = (length / (float)segments); 
		
		// With length 300, 15 segments and amplitude 50, the base 20 becomes 20 / cos 50° * 0.8 ≈
		// 24.9. As amplitude nears 90, cos nears 0 and the step grows without bound.
		segmentLength = segmentLength * (1f / MathUtils.cosDeg(amplitude)) * (0.9f - 0.006666667f * (float)segments);
		
		boolean firstPassBranch = false;
		if (fresh) {
			firstPassBranch = true;
			fresh = false;
		}
		
		// Only interior points are placed here; the end points stay at origin and target, so the
		// last segment spans whatever distance remains.
		for (int i = 1; i < segments; ++i) {
			workA.set(targetX, targetY);
			workA.sub(points[(i - 1) * 2], points[(i - 1) * 2 + 1]);
			float angle = workA.angle();
			
			// the "score" of this segment location
			// as we move away from the center, the score approaches 0
			float score = ((float)segments / 2f - Math.abs((float)segments / 2f - (float)i)) / ((float)segments / 2f);
			
			// Each step aims from the previous point at the target and is deflected by a random
			// angle. With amplitude 50 the deflection is up to about ±47° mid-bolt and ±11° near
			// the ends.
			float spread = amplitude * score * 0.9f + amplitude * 0.1f;
			float angleRandom = MathUtils.random(angle - spread, angle + spread);
			float segmentRandom = segmentLength * 0.2f;
			float segmentRandDelta = MathUtils.random(segmentLength - segmentRandom, segmentLength + segmentRandom); 
			
			workA.setLength(segmentRandDelta);
			workA.setAngle(angleRandom);
			workA.add(points[(i - 1) * 2], points[(i - 1) * 2 + 1]);
	
			points[i * 2] = workA.x ;
			points[i * 2 + 1] = workA.y ;

			// sparks
			if (firstPassBranch || MathUtils.random(0f, 100f) < branchChance) {
				Spark spark = obtainSpark();
				spark.posX = workA.x;
				spark.posY = workA.y;

				float minSparkSize = 10.0f;
				float maxSparkSize = 80.0f;
				float sizeRand = MathUtils.random(15.0f, maxSparkSize);
				// Example: at score 0.93 the size runs from about 24 to 85, and at 0.13 from 12 to
				// about 21.
				spark.size = score * sizeRand + minSparkSize;
				
				if (firstPassBranch) {
					// Since elapsed is 1 - life, update treats these sparks as 0.8 through their
					// life.
					spark.life = 0.2f;
				}
			}
		}
	}

	private void computeNormals() {
		
		for (int i = 0; i <= segments; ++i) {
			if (i == 0) {
				workB.set(points[2], points[3])
				.sub(points[0], points[1]);
				buildSlice(0, workB.angle(), width);
			}
			else if (i == segments) {
				workB.set(points[points.length - 2], points[points.length - 1])
				.sub(points[points.length - 4], points[points.length - 3]);
				float angle = workB.angle();
				buildSlice(segments, angle, width);
			}
			else {
				workB.set(points[(i - 1) * 2], points[(i - 1) * 2 + 1])
				.sub(points[(i) * 2], points[(i) * 2 + 1]) 
				.nor();
				
				workC.set(points[(i + 1) * 2], points[(i + 1) * 2 + 1])
				.sub(points[(i) * 2], points[(i) * 2 + 1])
				.nor();
				float angleB = workB.angle();
				float angleC = workC.angle();
				// angle is the local direction of the bolt. On a straight run, with the previous
				// point at 180° and the next at 0°, this gives 180, and the flip adds 180 to reach
				// 0°, the same direction the end slices use.
				float angle = (angleB + angleC) / 2.0f + 90.0f;
				if (angleB > angleC) angle += 180.0f;
				buildSlice(i, angle, width);
			}
		}
		
	}

	private void buildSlice(int sliceIndex, float angle, float width)
	{
		workA.set(1, 1);
		workA.setLength(width);
		
		final TextureRegion region = MessageDispatcher.getGame().projectManager.getTextureRegion("game-lightning-" + colorNames.get(colorType));
		// The region's V range runs along the bolt by slice fraction, and its U range runs across
		// it.
		float u = region.getV() + (region.getV2() - region.getV()) * ((float)sliceIndex / (float)(segments)); 
		float v1 = region.getU();
		float v2 = region.getU2();
		float alpha = MathHelper.inverseLerp(width, 1.0f, 30.0f) * 1.0f;
		color.set(1.0f, 1.0f, 1.0f, alpha);
		workA.setAngle(angle - 90.0f);
		vertices[vertexIndex(sliceIndex, 0, 0)] = points[sliceIndex * 2] + workA.x; // x
		vertices[vertexIndex(sliceIndex, 0, 1)] = points[sliceIndex * 2 + 1] + workA.y; // y
		vertices[vertexIndex(sliceIndex, 0, 2)] = color.toFloatBits(); // c
		vertices[vertexIndex(sliceIndex, 0, 3)] = v1; // u
		vertices[vertexIndex(sliceIndex, 0, 4)] = u; // v
		
		workA.setAngle(angle + 90);
		vertices[vertexIndex(sliceIndex, 1, 0)] = points[sliceIndex * 2] + workA.x; // x
		vertices[vertexIndex(sliceIndex, 1, 1)] = points[sliceIndex * 2 + 1] + workA.y; // y
		vertices[vertexIndex(sliceIndex, 1, 2)] = color.toFloatBits();
		vertices[vertexIndex(sliceIndex, 1, 3)] = v2;
		vertices[vertexIndex(sliceIndex, 1, 4)] = u;

		// triangle setup follows the strip pattern of 1, 4, 3 | 1, 2, 4
		// prevent the last addition from going out of bounds
		if (sliceIndex < segments) {
			// Slice i owns vertices 2i and 2i+1, and these two triangles join them to slice i+1's
			// pair.
			indices[triangleIndex(sliceIndex, 0, 0)] = (short) (sliceIndex * 2);
			indices[triangleIndex(sliceIndex, 0, 1)] = (short) (sliceIndex * 2 + 3);
			indices[triangleIndex(sliceIndex, 0, 2)] = (short) (sliceIndex * 2 + 2);		
			
			indices[triangleIndex(sliceIndex, 1, 0)] = (short) (sliceIndex * 2);
			indices[triangleIndex(sliceIndex, 1, 1)] = (short) (sliceIndex * 2 + 1);
			indices[triangleIndex(sliceIndex, 1, 2)] = (short) (sliceIndex * 2 + 3);
		}
	}
	
	private int vertexIndex(int sliceIndex, int subsliceIndex, int vertexAttribute)
	{
		return (sliceIndex * 2 + subsliceIndex) * stride + vertexAttribute;
	}

	private int triangleIndex(int sliceIndex, int subsliceIndex, int triangleAttribute) 
	{
		return (sliceIndex * 2 + subsliceIndex) * 3 + triangleAttribute;
	}
	
	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
	}

	public void setColor(BoltColor colorType) {
		this.colorType = colorType;
	}
	
	public void update(float dt)
	{
		timer += dt;

		// sparks
		for (int i = 0; i < sparks.size; ++i) {
			Spark spark = sparks.get(i);
			// Freed once life drops below 0, so a spark starting at life 1.0 lasts about a second.
			spark.life -= dt;
			
			float elapsed = 1.0f - spark.life;
			float alpha = 0.4f;
			if (elapsed < 0.2f) {
				spark.alpha = MathHelper.remap(elapsed, 0.0f, 0.2f, 0.0f, 1.0f) * alpha;
			}
			else {
				spark.alpha = (1.0f - MathHelper.remap(elapsed, 0.2f, 1.0f, 0.0f, 1.0f)) * alpha; 
			}
			spark.alpha *= this.alpha;
			
			spark.scale = MathHelper.remap(elapsed, 0.0f, 1.0f, 0.0f, 1.0f) * 0.5f + 1.0f;
			
			spark.angle += 10.0f * dt; 
			
			if (spark.life < 0) {
				freeSpark(spark);
			}
		}

		// glow
		float r = 1.0f, g = 1.0f, b = 1.0f, a = 0.8f;
		// anim falls from 1 toward 0 as timer nears cycleTime, so a pulsing strip fades out before
		// each rebuild.
		float anim = 1.0f - (timer / cycleTime);
		
		float glowAlpha = 0;
		
		glowAlpha = anim * MathHelper.inverseLerp(width, 1.0f, 30.0f) * 0.8f;
		if (!pulsing) glowAlpha = a;
		glowAlpha *= this.alpha;
		
		color.set(r, g, b, glowAlpha);
		
		// Overwrites only the color attribute (offset 2) of every vertex, replacing the color that
		// buildSlice wrote.
		for (int i = 0; i < vertices.length; i += stride) {
			vertices[i + 2] = color.toFloatBits();
		}
		
		// clean dead sparks
		for (int i = 0; i < deadSparks.size; ++i) {
			sparks.removeValue(deadSparks.get(i), true);
		}
		deadSparks.clear();
		
		// Subtracting keeps the overshoot. Once stopped, timer keeps growing and the path stays as
		// it is.
		if (timer > cycleTime  && !stopped) {
			timer -= cycleTime;
			build();
		}
	}

	public void draw()
	{
		PolygonSpriteBatch spriteBatch = (PolygonSpriteBatch)MessageDispatcher.getGame().gameWorld.getBatch();
		
		// additive blending (src alpha, one)
		int srcBlend = spriteBatch.getBlendSrcFunc();
		int dstBlend = spriteBatch.getBlendDstFunc();
		if (srcBlend != 770 || dstBlend != 1) {
			spriteBatch.setBlendFunction(770, 1);
		}

		// Each draw advances the bolt by the frame delta, so drawing it twice in one frame ages it
		// twice.
		update(Gdx.graphics.getDeltaTime());

		final TextureRegion region = MessageDispatcher.getGame().projectManager.getTextureRegion("game-lightning-" + colorNames.get(colorType));
		if (built && region != null) {
			drawSparks(spriteBatch);
			
			spriteBatch.draw(region.getTexture(), vertices, 0, vertices.length, indices, 0, indices.length);			
		}
		
		if (showGlow) {
		}
		
		spriteBatch.setColor(Color.WHITE);
	}

	private void drawSparks(Batch spriteBatch) 
	{
		for (int i = 0; i < sparks.size; ++i) {
			Spark spark = sparks.get(i);
			
			float size = spark.size;
			Color color = colorValues.get(colorType);
			// Each spark uses the bolt color's RGB with its own alpha, and is drawn centered on
			// its position and rotated about its center.
			spriteBatch.setColor(color.r, color.g, color.b, spark.alpha);
			spriteBatch.draw(MessageDispatcher.getGame().projectManager.getTextureRegion("eff-fire"),
				spark.posX - size / 2.0f, spark.posY - size / 2.0f,
				size / 2.0f, size / 2.0f, size, size, spark.scale, spark.scale, spark.angle);
		}
	}
}
