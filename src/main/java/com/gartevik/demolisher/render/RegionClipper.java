package com.gartevik.demolisher.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Draws a texture region cropped to a box. The static scratch objects are shared, so calls must
 * not overlap.
 */
public class RegionClipper {
    private static ClipRegion region = new ClipRegion();
    private static Rectangle bounds = new Rectangle();
    private static Rectangle tmpRect = new Rectangle();

    public static void drawClipped(b_2 batch, TextureRegion textureRegion, float imageX, float imageY,
                                          float imageWidth, float imageHeight, boolean isFlipped,
                                          float boundsX, float boundsY, float boundsWidth, float boundsHeight) {
        region.bounds.a(imageX, imageY, imageWidth, imageHeight);
        bounds.a(boundsX, boundsY, boundsWidth, boundsHeight);
        if (bounds.a(region.bounds)) {
            region.a(textureRegion);

            // The clip is the intersection of image and box. With the image at x 0 and width 100,
            // and the box at x 50 and width 100, the clip spans 50 to 100.
            float boxLeft = Math.max(region.bounds.c, bounds.c);
            float boxBottom = Math.max(region.bounds.d, bounds.d);
            float boxRight = Math.min(region.bounds.c + region.bounds.e, bounds.c + bounds.e);
            float boxTop = Math.min(region.bounds.d + region.bounds.f, bounds.d + bounds.f);

            region.clip.a(boxLeft, boxBottom, boxRight - boxLeft, boxTop - boxBottom);

            float textureWidth = textureRegion.n() - textureRegion.l();
            float textureHeight = textureRegion.o() - textureRegion.m();

            // Fractions of the image that the clip covers, with the vertical ones measured from
            // the image top. In the example above, left is 0.5 and right is 1.
            float left = (region.clip.c - region.bounds.c) / region.bounds.e;
            float right = (region.clip.c + region.clip.e - region.bounds.c) / region.bounds.e;
            float bottom = 1f - (region.clip.d - region.bounds.d) / region.bounds.f;
            float top = (region.bounds.d + region.bounds.f - (region.clip.d + region.clip.f)) / region.bounds.f;

            // Flipping swaps the horizontal texture coordinates, which mirrors the visible slice.
            if (isFlipped) {
                region.c(textureRegion.l() + textureWidth * right, textureRegion.m() + textureHeight * top, textureRegion.l() + textureWidth * left, textureRegion.m() + textureHeight * bottom);
            } else {
                region.c(textureRegion.l() + textureWidth * left, textureRegion.m() + textureHeight * top, textureRegion.l() + textureWidth * right, textureRegion.m() + textureHeight * bottom);
            }

            batch.a(region, region.clip.c, region.clip.d, region.clip.e, region.clip.f);
        }
    }

    public static boolean overlaps(Rectangle boxA, float boxBX, float boxBY, float boxBWidth, float boxBHeight) {
        tmpRect.a(boxBX, boxBY, boxBWidth, boxBHeight);
        return boxA.a(tmpRect);
    }

    private static class ClipRegion extends TextureRegion {
        private Rectangle bounds = new Rectangle();
        private Rectangle clip = new Rectangle();
    }
}
