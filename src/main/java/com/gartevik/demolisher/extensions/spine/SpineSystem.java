/*
 * Advances and places each Spine entity every frame: it updates world transforms, steps the
 * animation by the frame time, applies it to the skeleton, and then moves the skeleton to the
 * entity's transform.
 */
package com.gartevik.demolisher.extensions.spine;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.uwsoft.editor.renderer.components.SpineDataComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;

public class SpineSystem extends IteratingSystem {

    private ComponentMapper<SpineComponent> spineMapper = ComponentMapper.getFor(SpineComponent.class);
    private ComponentMapper<TransformComponent> transformMapper = ComponentMapper.getFor(TransformComponent.class);

    public SpineSystem() {
        // Entities are selected by SpineDataComponent; each must also carry a SpineComponent and a
        // TransformComponent, which processEntity reads.
        super(Family.all(SpineDataComponent.class).get());
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        TransformComponent transformComponent = transformMapper.get(entity);
        SpineComponent spineComponent = spineMapper.get(entity);

        spineComponent.skeleton.updateWorldTransform();
        spineComponent.animationState.update(deltaTime);
        spineComponent.animationState.apply(spineComponent.skeleton);
        // Subtracting the bounds offset aligns the skeleton's lower-left corner with the
        // transform: x 100 with offsetX -20 puts the skeleton at 120, so its left edge sits at
        // 100.
        spineComponent.skeleton.setPosition(transformComponent.x - spineComponent.offsetX, transformComponent.y - spineComponent.offsetY);
    }
}
