/*
 * Counts down a per-entity timer held in VelocityComponent.y while the entity's MainItemComponent
 * is visible. When the timer reaches zero, it hides the entity and hands it back to
 * EffectPoolSystem, which must be present in the same engine.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.VelocityComponent;
import com.gartevik.demolisher.components.VisibilityComponent;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class TimerSystem extends EntityUpdateSystem {

    private ComponentMapper<VelocityComponent> timedMapper;
    private ComponentMapper<VisibilityComponent> poolMapper;
    private final MainGame game;

    public TimerSystem(MainGame game) {
        super(Family.all(VelocityComponent.class).get());
        timedMapper = ComponentMapper.getFor(VelocityComponent.class);
        poolMapper = ComponentMapper.getFor(VisibilityComponent.class);
        this.game = game;
    }

    @Override
    protected void updateEntity(Entity entity, float deltaTime) {
        VelocityComponent timed = timedMapper.get(entity);

        MainItemComponent item = ComponentRetriever.get(entity, MainItemComponent.class);
        // Hidden entities keep their remaining time, so the countdown pauses while an entity sits
        // in a pool.
        if (!item.visible) {
            return;
        }

        timed.y -= deltaTime;
        // Clamped to 0 before release; e.g. 0.01 left with a 0.016 frame goes to -0.006, becomes 0
        // and triggers release in that frame.
        if (timed.y <= 0) {
            timed.y = 0;
            item.visible = false;
            getEngine().getSystem(EffectPoolSystem.class).release(entity);
        }
    }


}
