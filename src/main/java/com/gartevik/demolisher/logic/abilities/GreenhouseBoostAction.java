/*
 * Greenhouse booster that keeps the default ten-second work phase and a fixed spot at (-40, 117),
 * playing abil-greenhouse while working.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class GreenhouseBoostAction extends BuildingBoostAction {

    public GreenhouseBoostAction(BotActionData actionData) {
        super(actionData);
    }

    @Override
    public String cancelAll() {
        return "green_house_building";
    }

    @Override
    public Vector2 getProgress() {
        offset.set(-40f, 117f);
        return offset;
    }

    /**
     * Runs in start before the multiplier is copied to the emitter, so this bot's emitter scaleX
     * is always 1.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        boostMultiplier = 1f;
    }

    @Override
    public String getYOffset() {
        return "abil-greenhouse";
    }
}
