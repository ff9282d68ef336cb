/*
 * Bot ability that loops through claims: in IDLE it picks the underground mining station with the
 * highest slot charge, moves to a point up to 160 units to either side of its build target, works
 * for two seconds after start, then claims the station, refreshes its dialog and goes back to
 * IDLE. init resets the state and records the current time as the game's last update.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.MiningBuildingScript;

public class MiningClaimAction extends BotAction {

    public ClaimState claimState;
    public MiningBuildingScript claimedScript;

    public MiningClaimAction(BotActionData data) {
        super(data);
    }

    @Override
    public void init(BotManager world, Entity entity) {
        super.init(world, entity);
        claimState = ClaimState.CLAIM_IDLE;
        MessageDispatcher.getGame().gameData.setLastUpdate(TimeUtils.millis());
    }

    @Override
    public void start(Entity entity) {
        if (claimState == ClaimState.CLAIM_TRAVELING) {
            building.animationState.setAnimation(0, "abil-claim", true);
        }
        claimState = ClaimState.CLAIM_WORKING;
        timer = 2f;
    }

    @Override
    public void update(float delta) {
        // A new station is chosen on every return to IDLE, so charges are re-checked on each trip.
        if (claimState == ClaimState.CLAIM_IDLE) {
            MiningBuildingScript claimable = findBestMiningStation();
            Vector2 task = world.getBuildTarget(claimable);
            task.x += MathUtils.random(-160f, 160f);
            building.position.set(task);
            claimedScript = claimable;
            claimState = ClaimState.CLAIM_TRAVELING;
            world.moveBot(entity, building.position);

        } else if (claimState == ClaimState.CLAIM_WORKING) {
            timer -= delta;
            if (timer < 0f) {
                // With no station claimed, the bot only returns to IDLE, leaving the timer and
                // animation as they are.
                if (claimedScript == null) {
                    claimState = ClaimState.CLAIM_IDLE;
                } else {
                    claimedScript.claim();
                    claimedScript.getBuildingDialog().refresh();
                    timer = 2f;
                    claimState = ClaimState.CLAIM_IDLE;
                    building.animationState.setAnimation(0, "idle", true);
                }
            }
        }
    }

    // the first station with the highest slot charge
    private MiningBuildingScript findBestMiningStation() {
        Array<BuildingScript> stations = world.getEngine().getSystem(BuildingManager.class).getUndergroundBuildingsById("mining_station");
        int maxCharge = 0;
        MiningBuildingScript top = null;
        for (BuildingScript station : stations) {
            MiningBuildingScript miningStation = (MiningBuildingScript) station;
            int charge = miningStation.getSlotCharge();
            // The top == null check takes the first station even when all charges are 0, and ties
            // keep the earlier one. Example: charges 0, 3, 3 select the second station; an empty
            // list returns null.
            if (maxCharge < charge || top == null) {
                maxCharge = charge;
                top = miningStation;
            }
        }
        return top;
    }

    public enum ClaimState {
        CLAIM_IDLE, CLAIM_TRAVELING, CLAIM_WORKING
    }

}
