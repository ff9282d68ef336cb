/*
 * Crafting building booster with a five-second work phase. On each trip it stands at one of two
 * spots above the build target.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class CraftingBoostAction extends BuildingBoostAction {

    public CraftingBoostAction(BotActionData actionData) {
        super(actionData);
        workDuration = 5f;
    }

    @Override
    public String cancelAll() {
        return "crafting_building";
    }

    /**
     * The factor is 0 or 1, so x is -52 or 58 and y is always 112.
     */
    @Override
    protected void getCooldownTime() {
        super.getCooldownTime();
        offset.set(-52f, 112f);
        int factor = MathUtils.random(0, 1);
        offset.x += 110 * factor;
    }

    @Override
    public Vector2 getProgress() {
        return offset;
    }

    @Override
    public String getYOffset() {
        return "abil-craft";
    }

}
