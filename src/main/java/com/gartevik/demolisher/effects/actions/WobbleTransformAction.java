/*
 * Moves an entity's transform from its position at begin toward an end point while adding a
 * circular wobble. Begin records the transform's x and y as the start. Each update computes the
 * straight-line point for the given percent. It then offsets that point by the sine and cosine of
 * the data's passed time multiplied by its scale field, with radius 10.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class WobbleTransformAction<T extends ViewPortTweenData> extends TemporalAction {

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureTransform(entity, (T) tweenData);
    }

    @Override
    public void end(Entity entity, TemporalData tweenData) {
        finish(entity, (ViewPortTweenData) tweenData);
    }

    @Override
    public void update(float percent, Entity entity, TemporalData tweenData) {
        interpolateWobble(percent, entity, (T) tweenData);
    }

    public void interpolateWobble(float percent, Entity entity, T tweenData) {
        TransformComponent transformComponent =  ComponentRetriever.get(entity, TransformComponent.class);
        float newX = tweenData.startX + (tweenData.endX - tweenData.startX) * percent;
        float newY = tweenData.startY + (tweenData.endY - tweenData.startY) * percent;
        // Sine and cosine are never both zero, so the offset always has length 10. The entity is
        // therefore never exactly on the line, not even at percent 1. At passed time 0 the offset
        // is (0, +10).
        newX += MathUtils.sin(tweenData.passedTime * tweenData.scale) * 10f;
        newY += MathUtils.cos(tweenData.passedTime * tweenData.scale) * 10f;
        transformComponent.x = newX;
        transformComponent.y = newY;
    }

    public void captureTransform(Entity entity, T tweenData) {
        TransformComponent transformComponent =  ComponentRetriever.get(entity, TransformComponent.class);
        tweenData.startX = transformComponent.x;
        tweenData.startY = transformComponent.y;
    }

    public void finish(Entity entity, ViewPortTweenData tweenData) {

    }

}
