// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.utils.Array;
import com.uwsoft.editor.renderer.components.ActionComponent;
import com.uwsoft.editor.renderer.systems.action.data.ActionData;

/**
 * Runs the actions of every entity each frame and drops the finished ones.
 */
public class ActionSystem extends IteratingSystem {
    private final ComponentMapper<ActionComponent> actionMapper = ComponentMapper.getFor(ActionComponent.class);
    private final Array<ActionData> running = new Array<ActionData>();

    public ActionSystem() {
        super(Family.all(ActionComponent.class).get());
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        ActionComponent actionComponent = actionMapper.get(entity);
        running.clear();
        running.addAll(actionComponent.dataArray);
        for (ActionData data : running) {
            // An action run earlier in this frame may have removed it (removeActions).
            if (!actionComponent.dataArray.contains(data, true)) continue;
            if (Actions.act(data, deltaTime, entity)) actionComponent.dataArray.removeValue(data, true);
        }
    }
}
