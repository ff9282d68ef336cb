/*
 * Interpolates the alpha of an entity's ScriptComponent2 script: begin records the current alpha
 * into the data's startAlpha, and each update writes a linear blend between startAlpha and
 * endAlpha. The entity must carry ScriptComponent2 for both calls.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.components.ScriptComponent2;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;

public class AlphaTweenAction<T extends AlphaTweenData> extends TemporalAction {

    /**
     * Mapper built once in the constructor for fast per-entity lookup of ScriptComponent2.
     */
    private ComponentMapper<ScriptComponent2> componentMapper;

    public AlphaTweenAction() {
        componentMapper = ComponentMapper.getFor(ScriptComponent2.class);
    }

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        captureAlpha(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyAlpha(progress, entity, (T)tweenData);
    }

    protected void applyAlpha(float progress, Entity entity, T tweenData) {
        ScriptComponent2 scriptComponent2 = componentMapper.get(entity);

        // Linear blend: start 0.2, end 1 at progress 0.5 gives 0.2 + 0.8 * 0.5 = 0.6.
        float newAlpha = tweenData.startAlpha + (tweenData.endAlpha - tweenData.startAlpha) * progress;
        scriptComponent2.script.setAlpha(newAlpha);
    }

    public void captureAlpha(Entity entity, T tweenData) {
        tweenData.startAlpha = componentMapper.get(entity).script.getAlpha();
    }
}
