// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.data.TransformData;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

/**
 * Moves, rotates or fades an entity (moveTo, rotateBy, fadeIn, fadeOut).
 */
public class TransformAction extends TemporalAction<TransformData> {
    @Override
    public void begin(Entity entity, TransformData data) {
        TransformComponent transform = ComponentRetriever.get(entity, TransformComponent.class);
        TintComponent tint = ComponentRetriever.get(entity, TintComponent.class);
        if (transform != null) {
            data.startX = transform.x;
            data.startY = transform.y;
            data.startRotation = transform.rotation;
        }
        if (tint != null) data.startAlpha = tint.color.a;
        if (data.relative) {
            data.endX += data.startX;
            data.endY += data.startY;
            data.endRotation += data.startRotation;
        }
    }

    @Override
    protected void update(float percent, Entity entity, TransformData data) {
        TransformComponent transform = ComponentRetriever.get(entity, TransformComponent.class);
        if (transform != null && data.moves) {
            transform.x = data.startX + (data.endX - data.startX) * percent;
            transform.y = data.startY + (data.endY - data.startY) * percent;
        }
        if (transform != null && data.rotates) {
            transform.rotation = data.startRotation + (data.endRotation - data.startRotation) * percent;
        }
        TintComponent tint = ComponentRetriever.get(entity, TintComponent.class);
        if (tint != null && data.fades) {
            tint.color.a = data.startAlpha + (data.endAlpha - data.startAlpha) * percent;
        }
    }
}
