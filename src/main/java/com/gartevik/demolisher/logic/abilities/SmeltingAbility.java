/*
 * Randomizes a building boost: while a script is active, each cooldown roll picks a sign and a
 * placement offset. Activation applies that sign as the boost multiplier, and getProgress returns
 * the rolled offset.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.scripts.SmeltingBuildingScript;

public class SmeltingAbility extends BuildingBoostAction {

    private float direction = 1;

    public SmeltingAbility(BotActionData data) {
        super(data);
    }

    @Override
    public String cancelAll() {
        return "smelting_building";
    }

    @Override
    protected void getCooldownTime() {
        super.getCooldownTime();

        if (activeScript != null) {
            SmeltingBuildingScript smelting = (SmeltingBuildingScript) activeScript;
            // Both bounds are inclusive, so values 0–5 (6 of 11) give direction 1. Side 0 or 1
            // moves x by 180, e.g. side 1 gives x 150 for direction 1 or 60 for direction -1.
            int value = MathUtils.random(0, 10);
            int side = MathUtils.random(0, 1);

            // Pick a random side and direction for the smelting effect
            if (value <= 5) {
                direction = 1;
                offset.set(-30 + 180 * side, 85);
            } else {
                direction = -1;
                offset.set(-120 + 180 * side, 85);
            }


        }
    }

    @Override
    protected void onActivate() {
        // Uses the sign left by the last roll, which is 1 before any roll.
        boostMultiplier = direction;
    }



    @Override
    public Vector2 getProgress() {

        return offset;
    }

    @Override
    public String getYOffset() {
        return "abil-smelt";
    }
}
