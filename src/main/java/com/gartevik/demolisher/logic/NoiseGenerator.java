/*
 * Deterministic integer hash noise for grid positions, plus a day-night brightness curve.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.math.MathUtils;

public class NoiseGenerator {

	private int seed = 0;

	public NoiseGenerator (int seed) {
		this.seed = seed;
	}

	public float noise (int n) {
		n = (n << 13) ^ n;
		return (float)(1.0 - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0f);
	}

	public float hashNoise2D (int x, int y) {

		// Folds x and y into one integer and mixes it with wrapping int arithmetic; masking to 31
		// bits and dividing by 2^30 gives a value in (-1, 1].
		int n = x + 57 * y;
		n = (n << 13) ^ n;
		return (float)(1.0 - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0);
	}

	public boolean passesChance (int x, int y, float v) {

		// Maps the noise into (0, 1], so a v of 0 never passes and a v of 1 always does.
		return (hashNoise2D(x, y) + 1f) / 2f <= v;

	}

	public static float getDayLightFactor(int secondsInDay){
		// At noon (43200) t is 0, which gives (0+1)/2 + 0.6 = 1.1; the result always stays within
		// 0.7 to 1.5.
		float t = (secondsInDay - 12 * 60 * 60.0f) / (24 * 60 * 60.0f)*6;
		float si  = MathUtils.cos(t*2);
		float co = MathUtils.sin(t*2 / 2.0f);
		float value = ((co * si * 80 / 100)+1)/2;
		value+=0.6f;
		return value;

	}
}
