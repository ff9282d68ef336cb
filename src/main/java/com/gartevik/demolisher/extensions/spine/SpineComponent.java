/*
 * Holds a Spine skeleton, its data, its loader and its animation state for one entity, and
 * measures the skeleton's bounds. computeBounds stores the lower-left corner in offsetX and
 * offsetY and writes the width and height into a DimensionsComponent. SpineSystem later subtracts
 * the offsets when placing the skeleton, so that corner lands on the entity's position.
 */
package com.gartevik.demolisher.extensions.spine;

import com.badlogic.ashley.core.Component;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.uwsoft.editor.renderer.components.DimensionsComponent;

public class SpineComponent implements Component {
    public SkeletonData skeletonData;
    public Skeleton skeleton;
    public SkeletonJson skeletonJson;
    public AnimationState animationState;
    public float offsetX;
    public float offsetY;

    /**
     * Sets the animation on track 0 with looping on, replacing whatever track 0 was playing.
     */
    public void playAnimation(String animationName) {
        animationState.setAnimation(0, animationName, true);
    }

    public void computeBounds(DimensionsComponent dimensionsComponent) {
        // The world transform is refreshed first so the attachment vertices read below match the
        // current bone pose.
        skeleton.updateWorldTransform();
        // Minimums start at the largest float and maximums at its negative, so the first vertex
        // sets all four.
        offsetX = Float.MAX_VALUE;
        offsetY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float[] vertices;
        int slotCount = skeleton.getSlots().size;
        for (int i = 0; i < slotCount; i++) {
            Slot slot = skeleton.getSlots().get(i);
            Attachment attachment = slot.getAttachment();
            // Slots with no attachment, or with one that is neither a region nor a mesh, add
            // nothing to the bounds.
            if (attachment == null) continue;
            if (!(attachment instanceof RegionAttachment) && !(attachment instanceof MeshAttachment) && !(attachment instanceof MeshAttachment)) {
                continue;
            }
            vertices = new float[0];
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                region.updateWorldVertices(slot, false);
                vertices = region.getWorldVertices();
            }
            if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                mesh.updateWorldVertices(slot, false);
                vertices = mesh.getWorldVertices();
            }

            if (attachment instanceof MeshAttachment) {
                MeshAttachment boundingBox = (MeshAttachment) attachment;
                boundingBox.updateWorldVertices(slot, false);
                vertices = boundingBox.getWorldVertices();
            }

            int n = vertices.length;
            for (int ii = 0; ii < n; ii = (ii + 5)) { // each vertex takes 5 floats, starting with x and y
                offsetX = Math.min(offsetX, vertices[ii]);
                offsetY = Math.min(offsetY, vertices[ii + 1]);
                maxX = Math.max(maxX, vertices[ii]);
                maxY = Math.max(maxY, vertices[ii + 1]);
            }
        }
        // Example: vertices spanning x from -20 to 30 and y from 0 to 80 give offsets -20 and 0,
        // width 50 and height 80. If no slot contributed, the extremes keep their start values and
        // the width and height come out as negative infinity.
        dimensionsComponent.width = maxX - offsetX;
        dimensionsComponent.height = maxY - offsetY;
    }

}
