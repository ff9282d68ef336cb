package com.gartevik.demolisher.util;

import com.badlogic.gdx.math.Vector3;

/**
 * Static helpers between sRGB, XYZ and LAB. Every method overwrites the vector it is given and
 * returns that same vector.
 */
public class ColorSpaceConverter {

    /*
     * Converts an sRGB color to the XYZ color space.
     * The components are expected in the range 0 to 1.
     * The vector is modified in place.
     */
    public static Vector3 rgbToXyz(Vector3 rgb) {
        float r = rgb.x;
        float g = rgb.y;
        float b = rgb.z;

        // Inverse sRGB companding.
        if ( r > 0.04045 )
            r = (float) Math.pow(((r+0.055f)/1.055f),2.4f);
        else                   r /= 12.92f;
        if ( g > 0.04045 )
            g  = (float) Math.pow(((g+0.055f)/1.055f),2.4f);
        else                   g /= 12.92f;
        if ( b > 0.04045 )
            b = (float) Math.pow(((b+0.055f)/1.055f),2.4f);
        else                   b /= 12.92f;

        // Scales linear RGB to 0..100 so XYZ uses the same scale as the reference white in
        // xyzToLab, where white has Y = 100.
        r *= 100f;
        g *= 100f;
        b *= 100f;

        //Now, we apply the RGB to XYZ conversion matrix.
        float y = (float) ((r * 0.2126) + (g * 0.7152) + (b * 0.0722));
        float z = (float) ((r * 0.0193) + (g * 0.1192) + (b * 0.9505));
        // r is overwritten only after y and z have read it. Moving this line above them would feed
        // them the new r.
        r = (float) ((r * 0.4124) + (g * 0.3576) + (b * 0.1805));
        g = y;
        b = z;

        rgb.x = r;
        rgb.y = g;
        rgb.z = b;

        return rgb;
    }

    /*
    * Converts an XYZ color to the LAB color space.
    * The vector is modified in place.
    */
    public static Vector3 xyzToLab(Vector3 xyz) {
        // Normalize by the reference white
        float x = xyz.x  /  95.047f;
        float y = xyz.y  / 100f;
        float z = xyz.z  / 108.883f;

        // Below 0.008856 a straight line replaces the cube root, so the curve stays finite and
        // continuous near zero.
        if (x > 0.008856f)
            x = (float) Math.pow(x , 1f/3f);
        else                    x = (7.787f * x) + (16f/116f);
        if (y > 0.008856f)
            y = (float) Math.pow(y , 1f/3f);
        else                    y = (7.787f * y) + (16f/116f);
        if (z > 0.008856f)
            z =(float)  Math.pow(z , 1f/3f);
        else                    z  = (7.787f * z ) + (16f/116f);

        // Example: the reference white (95.047, 100, 108.883) gives x = y = z = 1, so L = 100 and
        // a = b = 0.
        xyz.x = ( 116f * y ) - 16f;
        xyz.y = 500f * (x  - y );
        xyz.z = 200f * (y  - z );

        return xyz;
    }

    /*
    * Converts a LAB color to the XYZ color space.
    * The vector is modified in place.
    */
    public static Vector3 labToXyz(Vector3 lab) {
        float x,y,z;
        y = (lab.x + 16f) / 116f;
        x = y + lab.y / 500f;
        z = y - lab.z / 200f;

        // Uses the same threshold and slope as xyzToLab, so the two methods undo each other.
        y = ( y * y * y > 0.008856 ) ? y * y * y :  (y - 16f / 116f) / 7.787f;
        x = ( x * x * x > 0.008856 ) ? x * x * x  : (x - 16f / 116f) / 7.787f;
        z = ( z * z * z > 0.008856 ) ? z * z * z  : (z - 16f / 116f) / 7.787f;

        lab.x =  x * 95.047f;
        lab.y =  y * 100f;
        lab.z =  z * 108.883f;

        return lab;
    }

    /**
     * Expects XYZ on the 0..100 scale that rgbToXyz produces. The result is not clamped, so
     * out-of-gamut colors leave the 0..1 range.
     */
    public static Vector3 xyzToRgb(Vector3 xyz) {
        // The input is divided in place before its fields are reused to hold the RGB result.
        xyz.x  = xyz.x / 100f;
        xyz.y = xyz.y / 100f;
        xyz.z  = xyz.z / 100f;

        float r = xyz.x *  3.2406f + xyz.y * -1.5372f + xyz.z * -0.4986f;
        float g = xyz.x * -0.9689f +  xyz.y * 1.8758f + xyz.z *  0.0415f;
        float b = xyz.x *  0.0557f + xyz.y * -0.2040f +  xyz.z *          1.0570f;

        if ( r > 0.0031308 )
            r = (float) ( 1.055f * Math.pow(r,(1f / 2.4f)) - 0.055f);
        else r = r * 12.92f;

        if ( g > 0.0031308 )
            g  = (float) ( 1.055f * Math.pow(g,(1f / 2.4f)) - 0.055f);
        else g  = g * 12.92f;

        if ( b > 0.0031308 )
            b  = (float) ( 1.055f * Math.pow(b,(1f / 2.4f)) - 0.055f);
        else b  = b * 12.92f;

        xyz.x = r;
        xyz.y = g;
        xyz.z = b;

        return xyz;
    }

    /**
     * Both steps write into the same vector, so the caller's RGB vector ends up holding LAB.
     */
    public static Vector3 rgbToLab(Vector3 rgb) {
       return  xyzToLab(rgbToXyz(rgb));
    }

    public static Vector3 labToRgb(Vector3 lab) {
       return xyzToRgb(labToXyz(lab));
    }

}
