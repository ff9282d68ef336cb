/*
 * Pans the camera of an entity's ViewPortComponent: begin records the camera's x and y into the
 * data's start fields, and each update moves the camera linearly toward endX and endY. The data
 * must be a PositionTweenData; only x and y change, so z is left as it was.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.components.ViewPortComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class ViewPortTweenAction<T extends PositionTweenData> extends TemporalAction {

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureState(entity, (T)tweenData);
    }

    @Override
    public void update(float progress, Entity entity, TemporalData tweenData) {
        applyTween(progress, entity, (T)tweenData);
    }

    public void applyTween(float progress, Entity entity, T tweenData) {
        // The component is looked up on every update rather than cached, so the entity must keep
        // its ViewPortComponent for the whole action.
        ViewPortComponent viewPortComponent = ComponentRetriever.get(entity, ViewPortComponent.class);

        // E.g. start (0, 0), end (200, -50) at progress 0.5 puts the camera at (100, -25).
        float newX = tweenData.startX + (tweenData.endX - tweenData.startX) * progress;
        float newY = tweenData.startY + (tweenData.endY - tweenData.startY) * progress;

        viewPortComponent.viewPort.getCamera().position.x = newX;
        viewPortComponent.viewPort.getCamera().position.y = newY;
    }

    public void captureState(Entity entity, T tweenData) {
        ViewPortComponent viewPortComponent = ComponentRetriever.get(entity, ViewPortComponent.class);
        tweenData.startX = viewPortComponent.viewPort.getCamera().position.x;
        tweenData.startY = viewPortComponent.viewPort.getCamera().position.y;
    }
}
