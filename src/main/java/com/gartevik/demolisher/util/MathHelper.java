/*
 * Scalar helpers for clamping, linear interpolation and its inverse, a smoothstep ease and range
 * remapping.
 */
package com.gartevik.demolisher.util;

public class MathHelper {

    public static float clamp(float value, float min, float max ) {
        // Shorthand for min(max(x, minVal), maxVal).
        return Math.max(min, Math.min(max, value));
    }

    public static float inverseLerp(float value,float min, float max) {
        // Clamping first keeps the result in 0..1 when min < max; e.g. 5 in 0..10 gives 0.5, and
        // 15 gives 1.
        return  (clamp(value,min,max) - min)  / (max - min);
    }

    public static float smoothStep(float value, float min, float max) {
        // Scale, and clamp x to 0..1 range
        value = inverseLerp(value,min,max);
        return  value * value * (3 - 2 * value);
    }

    public static float remap(float value, float newMin, float newMax, float DefaultMin, float defaultMax)
    {
        // Maps value from newMin..newMax onto DefaultMin..defaultMax, so remap(5, 0, 10, 100, 200)
        // gives 0.5*100+100 = 150.
        return inverseLerp(value,newMin,newMax) * (defaultMax - DefaultMin) + DefaultMin;
    }

    public static  float lerp(float t, float lowVal,float highVal){
        return t*(highVal - lowVal ) + lowVal;
    }
}
