/*
 * Bot ability that plays the build animation and, every three seconds, sends the bot to a randomly
 * jittered point near the build target of its work script.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class BuildAction extends BotAction {

    public BuildAction(BotActionData data) {
        super(data);
    }

    /**
     * When the bot is already active, only the animation is reset and the running countdown is
     * left alone; otherwise the three-second countdown starts and the bot is marked active.
     */
    @Override
    public void start(Entity entity) {
        if (building.active) {
            building.animationState.setAnimation(0, "abil-build", true);
        } else {
            building.animationState.setAnimation(0, "abil-build", true);
            timer = 3f;
            building.active = true;
        }
    }

    @Override
    public void update(float delta) {
        if (!building.active) return;

        timer -= delta;

        if (timer <= 0f) {
            timer = 3f;
            building.animationState.setAnimation(0, "idle", true);
            // The jitter moves x by -160 to 160 and y by an integer from 0 to 100. For example, a
            // target at (500, 200) can become any point from (340, 200) to (660, 300).
            Vector2 task = world.getBuildTarget(building.workScript);
            task.x += MathUtils.random(-160f, 160f);
            task.y += MathUtils.random(100);
            world.moveBot(entity, task);
        }
    }


}
