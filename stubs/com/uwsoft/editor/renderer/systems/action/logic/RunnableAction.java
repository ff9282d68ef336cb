// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.data.RunnableData;

public class RunnableAction extends ActionLogic<RunnableData> {
    @Override
    public boolean act(float delta, Entity entity, RunnableData data) {
        data.runnable.run();
        return true;
    }
}
