/*
 * Measures the axis-aligned world-space bounding box of a Spine skeleton. collectWorldVertices
 * updates the skeleton's world transform, then gathers the world vertex array of each slot whose
 * attachment is a region or mesh; computeExtents scans those arrays for the smallest and largest x
 * and y and returns {minX, maxX, minY, maxY}. minCorner and size read that same layout, and
 * getSize does the size arithmetic directly.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonBounds {

    private static Array<float[]> collectWorldVertices(Skeleton skeleton) {
        // Bone transforms must be current before attachments compute world vertices, or the box
        // would reflect the previous pose.
        skeleton.updateWorldTransform();
        Array<float[]> collectedVertices = new Array<float[]>();
        int slotsLen = skeleton.getSlots().size;
        for (int i = 0; i < slotsLen; i++) {
            Slot slot = skeleton.getSlots().get(i);
            Attachment attachment = slot.getAttachment();
            // Empty slots contribute nothing to the bounds.
            if (attachment == null) continue;
            // Attachments other than region and mesh add no vertices.
            if (attachment instanceof RegionAttachment || attachment instanceof MeshAttachment || attachment instanceof MeshAttachment) {
                float[] worldVertices = new float[0];
                if (attachment instanceof RegionAttachment) {
                    RegionAttachment regionAttachment = (RegionAttachment)attachment;
                    regionAttachment.updateWorldVertices(slot, false);
                    worldVertices = regionAttachment.getWorldVertices();
                }
                if (attachment instanceof MeshAttachment) {
                    MeshAttachment mesh = (MeshAttachment)attachment;
                    mesh.updateWorldVertices(slot, false);
                    worldVertices = mesh.getWorldVertices();
                }
                if (attachment instanceof MeshAttachment) {
                    MeshAttachment mesh = (MeshAttachment)attachment;
                    mesh.updateWorldVertices(slot, false);
                    worldVertices = mesh.getWorldVertices();
                }
                collectedVertices.add(worldVertices);
            }
        }
        return collectedVertices;
    }

    private static float[] computeExtents(Array<float[]> worldVertices) {
        // Min starts at MAX and max at -MAX so the first vertex sets all four; with no vertices
        // the result stays inverted, e.g. minX = Float.MAX_VALUE is larger than maxX.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        int slotsLen = worldVertices.size;
        for (int i = 0; i < slotsLen; i++) {
            float[] worldVertex = worldVertices.get(i);
            int verticesLen = worldVertex.length;
            // Stride of 5: x sits at offset 0 and y at offset 1 of each vertex, and the other
            // three floats are ignored; e.g. 20 floats give vertices at j = 0, 5, 10 and 15.
            for (int j = 0; j < verticesLen; j += 5) {
                minX = Math.min(minX, worldVertex[j]);
                minY = Math.min(minY, worldVertex[j + 1]);
                maxX = Math.max(maxX, worldVertex[j]);
                maxY = Math.max(maxY, worldVertex[j + 1]);
            }
        }
        // The order is {minX, maxX, minY, maxY}, which minCorner and size index into.
        return new float[] { minX, maxX, minY, maxY };
    }

    /**
     * Reads minX at index 0 and minY at index 2 of the getBounds layout.
     */
    public static Vector2 minCorner(float[] bounds) {
        return new Vector2(bounds[0], bounds[2]);
    }

    public static Vector2 size(float[] bounds) {
        // Width and height; e.g. bounds {-10, 30, 0, 50} give (40, 50).
        return new Vector2(bounds[1] - bounds[0], bounds[3] - bounds[2]);
    }

    /**
     * Updates the skeleton's world transform as a side effect.
     */
    public static float[] getBounds(Skeleton skeleton) {
        return computeExtents(collectWorldVertices(skeleton));
    }

    public static Vector2 getSize(Skeleton skeleton) {
        // Gives the same result as size(getBounds(skeleton)).
        float[] extents = computeExtents(collectWorldVertices(skeleton));
        return new Vector2(extents[1] - extents[0], extents[3] - extents[2]);
    }
}
