// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A nine-patch of a packed region (its "split" values) that draws only its first currentWidth
 * units: a bar filled up to currentWidth.
 */
public class MaskedNinePatch extends NinePatch {

    private float width;
    private float currentWidth;

    public MaskedNinePatch(TextureAtlas.AtlasRegion region) {
        this(region, 1f);
    }

    public MaskedNinePatch(TextureAtlas.AtlasRegion region, float scale) {
        super(region, split(region, 0), split(region, 1), split(region, 2), split(region, 3));
        scale(scale, scale);
        width = getTotalWidth();
        currentWidth = width;
    }

    private static int split(TextureAtlas.AtlasRegion region, int index) {
        int[] splits = region.findValue("split");
        return splits == null ? 0 : splits[index];
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setCurrentWidth(float currentWidth) {
        this.currentWidth = currentWidth;
    }

    /**
     * Draws the patch at x, y: as wide as currentWidth (at most the full width), and not at all
     * while that is below the patch's fixed ends.
     */
    public void draw(Batch batch, float x, float y) {
        float shown = Math.min(currentWidth, width);
        if (shown < getLeftWidth() + getRightWidth()) return;
        draw(batch, x, y, shown, getTotalHeight());
    }
}
