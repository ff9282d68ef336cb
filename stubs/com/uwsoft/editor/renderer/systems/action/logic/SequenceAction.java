// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.systems.action.data.SequenceData;

/**
 * Runs the current action; when it finishes the next one starts on the next frame, except that
 * instant actions (runnables) run straight on.
 */
public class SequenceAction extends ActionLogic<SequenceData> {
    @Override
    public boolean act(float delta, Entity entity, SequenceData data) {
        while (data.index < data.actionsData.length) {
            if (!Actions.act(data.actionsData[data.index], delta, entity)) return false;
            data.index++;
            delta = 0;
        }
        return true;
    }
}
