/*
 * Jewellery building booster with a five-second work phase and a fixed spot at (110, 112) relative
 * to the build target.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class JewelleryBoostAction extends BuildingBoostAction {

    public JewelleryBoostAction(BotActionData actionData) {
        super(actionData);
        workDuration = 5f;
    }


    @Override
    public String cancelAll() {
        return "jewellery_building";
    }

    /**
     * The spot is set here rather than in getProgress; the base class always calls this method
     * before reading getProgress.
     */
    @Override
    protected void getCooldownTime() {
        super.getCooldownTime();
        offset.set(110f, 112f);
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
