/*
 * Claims buildings of the type given at construction in two ways. While the game runs, the bot
 * walks to the building of that type with the highest getSelectedIndex value, works for two
 * seconds and calls refresh on it through BuildingListener. In the background, a scheduler timer
 * under a key built from the bot label also claims, re-arming itself each time it fires. A
 * SCHEDULER_REPORT_REQUEST naming that key re-attaches this object as the timer's listener.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.BuildingListener;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.timer.TimerListener;

public class TimerClaimAction extends BotAction implements MessageObserver, TimerListener {

    private String schedulerKey;
    /**
     * The value is passed unchanged to the scheduler's addTimer, which defines its unit.
     */
    private int interval = 2;
    private String keyPrefix = "CLAIM_WITH_TIMER_BEHAVIOUR_";

    public TimerClaimState claimState;
    public BuildingScript claimScript;
    private String buildingType;

    /**
     * Registration happens here, so messages can arrive before init; until then schedulerKey is
     * null and no payload matches it.
     */
    public TimerClaimAction(BotActionData data, String buildingType) {
        super(data);
        MessageDispatcher.register(this);
        this.buildingType = buildingType;
    }

    @Override
    public void init(BotManager world, Entity entity) {
        super.init(world, entity);
        claimState = TimerClaimState.CLAIM_IDLE;
        MessageDispatcher.getGame().gameData.setLastUpdate(TimeUtils.millis());

        schedulerKey = keyPrefix + building.label;

        // The timer is armed only when the scheduler does not already hold one under this key.
        if (!MessageDispatcher.getGame().gameData.getScheduler().hasTimer(schedulerKey)) {
            MessageDispatcher.getGame().gameData.getScheduler().addTimer(schedulerKey, interval, this);
        }
    }

    @Override
    public void start(Entity entity) {
        if (claimState == TimerClaimState.CLAIM_TRAVELING) {
            building.animationState.setAnimation(0, "abil-claim", true);
        }
        claimState = TimerClaimState.CLAIM_WORKING;
        timer = 2f;
    }

    @Override
    public void update(float delta) {
        // With no claimable building, the bot stays IDLE and retries on every frame.
        if (claimState == TimerClaimState.CLAIM_IDLE) {
            BuildingScript claimable = findClaimable();
            if (claimable == null) return;
            Vector2 task = world.getBuildTarget(claimable);
            task.x += MathUtils.random(-160f, 160f);
            building.position.set(task);
            claimScript = claimable;
            claimState = TimerClaimState.CLAIM_TRAVELING;
            world.moveBot(entity, building.position);

        } else if (claimState == TimerClaimState.CLAIM_WORKING) {
            timer -= delta;
            if (timer < 0f) {
                // claim falls back to searching when claimScript is null; the chosen building's
                // dialog is refreshed afterwards.
                claim();
                claimScript.getBuildingDialog().refresh();
                timer = 2f;
                claimState = TimerClaimState.CLAIM_IDLE;
                building.animationState.setAnimation(0, "idle", true);
            }
        }
    }

    /**
     * Scripts that do not implement BuildingListener are logged and skipped. The top == null check
     * takes the first castable script even at 0, and ties keep the earlier one. Example: values 1,
     * 4, 4 select the second building.
     */
    private BuildingScript findClaimable() {
        Array<BuildingScript> stations = world.getEngine().getSystem(BuildingManager.class).getBuildingsById(buildingType);
        int maxCharge = 0;
        BuildingScript top = null;
        for (BuildingScript script : stations) {
            int charge = 0;
            try {
                BuildingListener listener = (BuildingListener) script;
                charge = listener.getSelectedIndex();
                if (maxCharge < charge || top == null) {
                    maxCharge = charge;
                    top = script;
                }
            } catch (ClassCastException e) {
                Log2.log("Building script is not claimable, instance of " + script.getClass());
                e.printStackTrace();
            }
        }
        return top;
    }

    private void claim() {
        try {
            if (claimScript == null) {
                claimScript = findClaimable();
            }
            if (claimScript == null) return;
            BuildingListener listener = (BuildingListener) claimScript;
            listener.refresh();
        } catch (ClassCastException e) {
            Log2.log("Building script is not claimable, instance of " + claimScript.getClass());
            e.printStackTrace();
        }
    }

    /**
     * Claims only when the scheduler's isCaughtUp returns false, but always re-arms the timer with
     * the same key and interval, so it keeps firing.
     */
    @Override
    public void onTimerEnd(String key) {
        if (!MessageDispatcher.getGame().gameData.getScheduler().isCaughtUp()) {
            claim();
        }

        MessageDispatcher.getGame().gameData.getScheduler().addTimer(schedulerKey, interval, this);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"SCHEDULER_REPORT_REQUEST"};
    }

    /**
     * The payload is cast to String; when it equals this bot's key, this object becomes the
     * timer's listener again.
     */
    @Override
    public void onMessage(String id, Object payload) {
        if (id.equals("SCHEDULER_REPORT_REQUEST")) {
            if (((String) payload).equals(schedulerKey)) {
                MessageDispatcher.getGame().gameData.getScheduler().setTimerListener(schedulerKey, this);
            }
        }
    }

    /**
     * An empty array is returned for the modes.
     */
    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }


    public enum TimerClaimState {
        CLAIM_IDLE, CLAIM_TRAVELING, CLAIM_WORKING
    }


}
