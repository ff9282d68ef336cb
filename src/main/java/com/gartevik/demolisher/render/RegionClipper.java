/*
 * Draws only the part of a texture region that falls inside a bounds rectangle. The texture
 * coordinates shrink in proportion to how much of the image is cut away on each side. All calls
 * share static scratch rectangles and one reusable region, so each call overwrites the previous
 * call's state.
 */
package com.gartevik.demolisher.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;

public class RegionClipper {
    private static ClipRegion region = new ClipRegion();
    private static Rectangle bounds = new Rectangle();
    private static Rectangle tmpRect = new Rectangle();

    public static void drawClipped(Batch batch, TextureRegion textureRegion, float imageX, float imageY,
                                          float imageWidth, float imageHeight, boolean isFlipped,
                                          float boundsX, float boundsY, float boundsWidth, float boundsHeight) {
        region.bounds.set(imageX, imageY, imageWidth, imageHeight);
        bounds.set(boundsX, boundsY, boundsWidth, boundsHeight);
        // libGDX overlaps is strict, so an image that merely touches the bounds draws nothing.
        if (bounds.overlaps(region.bounds)) {
            // Takes the texture from the source region; the coordinates are replaced below.
            region.setRegion(textureRegion);

            float boxLeft = Math.max(region.bounds.x, bounds.x);
            float boxBottom = Math.max(region.bounds.y, bounds.y);
            float boxRight = Math.min(region.bounds.x + region.bounds.width, bounds.x + bounds.width);
            float boxTop = Math.min(region.bounds.y + region.bounds.height, bounds.y + bounds.height);

            region.clip.set(boxLeft, boxBottom, boxRight - boxLeft, boxTop - boxBottom);

            float textureWidth = textureRegion.getU2() - textureRegion.getU();
            float textureHeight = textureRegion.getV2() - textureRegion.getV();

            // Fractions of the image cut off on each side: left and right are measured from the
            // image's left edge, top is the part cut from the top, and bottom is one minus the
            // part cut from the bottom, because v grows downward. E.g. an image at 0,0 of size 100
            // with bounds starting at x 50 gives left 0.5, right 1, top 0 and bottom 1.
            float left = (region.clip.x - region.bounds.x) / region.bounds.width;
            float right = (region.clip.x + region.clip.width - region.bounds.x) / region.bounds.width;
            float bottom = 1f - (region.clip.y - region.bounds.y) / region.bounds.height;
            float top = (region.bounds.y + region.bounds.height - (region.clip.y + region.clip.height)) / region.bounds.height;

            if (isFlipped) {
                // A flipped region mirrors the horizontal mapping, so u runs from U + w*(1 - left)
                // down to U + w*(1 - right).
                region.setRegion(textureRegion.getU() + textureWidth * (1f - left), textureRegion.getV() + textureHeight * top, textureRegion.getU() + textureWidth * (1f - right), textureRegion.getV() + textureHeight * bottom);
            } else {
                region.setRegion(textureRegion.getU() + textureWidth * left, textureRegion.getV() + textureHeight * top, textureRegion.getU() + textureWidth * right, textureRegion.getV() + textureHeight * bottom);
            }

            // Draws into the clip rectangle only, so the screen area and the texture slice match.
            batch.draw(region, region.clip.x, region.clip.y, region.clip.width, region.clip.height);
        }
    }

    /**
     * Overlap test against a rectangle given as four numbers, reusing a shared scratch rectangle.
     */
    public static boolean overlaps(Rectangle boxA, float boxBX, float boxBY, float boxBWidth, float boxBHeight) {
        tmpRect.set(boxBX, boxBY, boxBWidth, boxBHeight);
        return boxA.overlaps(tmpRect);
    }

    /**
     * Region that carries the image's full rectangle and its clipped part between the steps of
     * drawClipped.
     */
    private static class ClipRegion extends TextureRegion {
        private Rectangle bounds = new Rectangle();
        private Rectangle clip = new Rectangle();
    }
}
