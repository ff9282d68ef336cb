/*
 * Mining station booster with the default ten-second work phase, a fixed spot at (-20, 90) and the
 * abil-mining-floor animation.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class MiningBoostAction extends BuildingBoostAction {

    public MiningBoostAction(BotActionData actionData) {
        super(actionData);
    }

    @Override
    public String cancelAll() {
        return "mining_station";
    }

    @Override
    public Vector2 getProgress() {
        offset.set(-20f, 90f);
        return offset;
    }

    @Override
    public String getYOffset() {
        return "abil-mining-floor";
    }
}
