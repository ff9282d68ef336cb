// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.physics;

/**
 * Keeps the scale from editor pixels to physics world units (pixels per world unit).
 */
public class PhysicsBodyLoader {

    private static PhysicsBodyLoader instance;

    private float scale = 1f;

    public static PhysicsBodyLoader getInstance() {
        if (instance == null) instance = new PhysicsBodyLoader();
        return instance;
    }

    public void setScaleFromPPWU(float pixelPerWU) {
        scale = 1f / pixelPerWU;
    }
}
