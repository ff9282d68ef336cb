// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.logic;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;

public class DelayAction extends TemporalAction<TemporalData> {
    @Override
    protected void update(float percent, Entity entity, TemporalData data) {
    }
}
