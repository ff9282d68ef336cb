// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.data.ActionData;

/**
 * Runs actions of one kind on an entity; one instance serves every action of its kind.
 */
public abstract class ActionLogic<T extends ActionData> {
    /**
     * Advances the action by delta seconds; true once it has finished.
     */
    public abstract boolean act(float delta, Entity entity, T actionData);
}
