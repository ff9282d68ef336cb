// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

/**
 * A resolution the art was exported at. base 0 scales by width, any other value by height.
 */
public class ResolutionEntryVO {
    public String name = "";
    public int width;
    public int height;
    public int base;

    /**
     * How many times larger the original resolution is than this one, so that art of this
     * resolution keeps the size it has in the original: 2 for a resolution half as wide.
     */
    public float getMultiplier(ResolutionEntryVO originalResolution) {
        if (base == 0) return (float) originalResolution.width / width;
        return (float) originalResolution.height / height;
    }
}
