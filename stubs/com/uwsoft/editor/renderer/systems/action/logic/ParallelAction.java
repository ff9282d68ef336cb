// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.systems.action.data.ParallelData;

public class ParallelAction extends ActionLogic<ParallelData> {
    @Override
    public boolean act(float delta, Entity entity, ParallelData data) {
        boolean all = true;
        for (int i = 0; i < data.actionsData.length; i++) {
            if (!data.done[i]) data.done[i] = Actions.act(data.actionsData[i], delta, entity);
            all &= data.done[i];
        }
        return all;
    }
}
