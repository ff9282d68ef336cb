/*
 * Draws an entity's Spine skeleton in its current pose into the given batch, reusing one
 * SkeletonRenderer for every entity.
 */
package com.gartevik.demolisher.extensions.spine;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.uwsoft.editor.renderer.systems.render.logic.Drawable;

public class SpineRenderer implements Drawable {

    private ComponentMapper<SpineComponent> spineMapper = ComponentMapper.getFor(SpineComponent.class);

    private SkeletonRenderer renderer;

    public SpineRenderer() {
        renderer = new SkeletonRenderer();
    }

    @Override
    public void draw(Batch batch, Entity entity, float alpha) {
        // The entity must carry a SpineComponent; the mapper returns null otherwise, and the draw
        // call then fails.
        SpineComponent spineComponent = spineMapper.get(entity);
        renderer.draw(batch, spineComponent.skeleton);
    }
}
