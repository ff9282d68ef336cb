// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

/**
 * Runs an action over its duration: begin on the first frame, update with the eased progress
 * (0 to 1) every frame, end after the last update.
 */
public abstract class TemporalAction<T extends TemporalData> extends ActionLogic<T> {

    @Override
    public boolean act(float delta, Entity entity, T data) {
        if (data.complete) return true;
        if (!data.began) {
            begin(entity, data);
            data.began = true;
        }
        data.passedTime += delta;
        data.complete = data.passedTime >= data.duration;
        float percent = data.complete ? 1f : data.passedTime / data.duration;
        if (data.interpolation != null) percent = data.interpolation.apply(percent);
        update(percent, entity, data);
        if (data.complete) end(entity, data);
        return data.complete;
    }

    public void begin(Entity entity, T data) {
    }

    public void end(Entity entity, T data) {
    }

    protected abstract void update(float percent, Entity entity, T data);
}
