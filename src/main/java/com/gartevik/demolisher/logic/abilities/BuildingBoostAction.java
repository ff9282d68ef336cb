/*
 * Shared state machine for bots that boost every building of one type. init adds a 1.05 external
 * boost, keyed by getPosition, to each building returned by rollRate. In IDLE, update picks one of
 * those buildings at random, places the bot at its build target plus the subclass offset and sends
 * it there. start then switches to WORKING and adds a 1.2 internal boost when the target changed;
 * after workDuration seconds the bot returns to IDLE and picks again. Subclasses supply the
 * building id through cancelAll, the offset through getProgress (optionally re-rolled first in
 * getCooldownTime) and the work animation through getYOffset.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;

public abstract class BuildingBoostAction extends BotAction {

    /**
     * activeScript is the building currently targeted; prevScript is the previous target and is
     * used to move the internal boost from the old building to the new one.
     */
    public BuildingScript activeScript;
    public State state;
    private BuildingScript prevScript;
    protected Vector2 offset = new Vector2();
    /**
     * Written into the entity emitter's scaleX on every start; subclasses can change it in
     * onActivate, which runs just before.
     */
    protected float boostMultiplier = 1.0f;
    protected float workDuration = 10f;

    public BuildingBoostAction(BotActionData data) {
        super(data);
    }

    @Override
    public void init(BotManager world, Entity entity) {
        super.init(world, entity);
        state = State.IDLE;

        Array<BuildingScript> scripts = rollRate();

        if (scripts != null) {
            for (BuildingScript script : scripts) {
                script.addExternalBoost(getPosition(), 1.05f);
            }
        }
    }


    /**
     * The work animation is set only when the bot arrives from TRAVELING. The internal boost is
     * added only if the target changed. Example: the bot targets A and then A again; prevScript
     * equals activeScript, so neither the removal in update nor this add happens, and A keeps
     * exactly one entry.
     */
    @Override
    public void start(Entity entity) {
        if (state == State.TRAVELING) {
            building.animationState.setAnimation(0, getYOffset(), true);
        }
        state = State.WORKING;
        timer = workDuration;
        if (prevScript != activeScript) {
            activeScript.addInternalBoost(getPosition(), 1.2f);
        }
        onActivate();

        // Requires a transform component with an emitter on the entity.
        world.transformMapper.get(entity).emitter.scaleX = boostMultiplier;
    }

    protected void onActivate() {

    }

    @Override
    public void update(float delta) {
        // When no building of the type exists, topSpell returns null and the bot stays IDLE,
        // retrying on every frame.
        if (state == State.IDLE) {
            BuildingScript script = topSpell();
            if (script != null) {
                prevScript = activeScript;
                activeScript = script;
                Vector2 task = world.getBuildTarget(script);
                // getCooldownTime must run before getProgress, so that subclasses that randomise
                // offset there return a freshly chosen spot.
                getCooldownTime();
                task.x += getProgress().x;
                task.y += getProgress().y;
                building.position.set(task);
                // This is the removal half of moving the internal boost: the old building loses
                // its entry here, and the new one gains it when start runs on arrival.
                if (prevScript != null && prevScript != activeScript) {
                    prevScript.removeInternalBoost(getPosition());
                }
                state = State.TRAVELING;
                world.moveBot(entity, building.position);
            }
        } else if (state == State.WORKING) {
            timer -= delta;
            // The strict comparison ends the work phase on the first frame in which the countdown
            // drops below zero.
            if (timer < 0f) {
                timer = workDuration;
                state = State.IDLE;
                building.animationState.setAnimation(0, "idle", true);
            }
        }
    }

    public abstract Vector2 getProgress();

    protected void getCooldownTime() {

    }

    // picks a random building of this action's type
    private BuildingScript topSpell() {
        Array<BuildingScript> scripts = rollRate();
        if (scripts.size == 0) return null;
        return scripts.get(MathUtils.random(0, scripts.size - 1));
    }

    @Override
    public void stop() {
        super.stop();
        Array<BuildingScript> scripts = rollRate();

        if (scripts != null) {
            for (BuildingScript s : scripts) {
                s.removeExternalBoost(getPosition());
            }

            if (activeScript != null) {
                activeScript.removeInternalBoost(getPosition());
            }
        }
    }

    /**
     * Key shared by the external and internal boosts, unique per bot index, so a bot adds and
     * removes only its own entries.
     */
    public String getPosition() {
        return "drone_boost_" + building.index;
    }

    public abstract String getYOffset();

    public abstract String cancelAll();

    /**
     * Looks up all buildings with the id from cancelAll through the BuildingManager system of the
     * game's scene loader.
     */
    public Array<BuildingScript> rollRate() {
        return MessageDispatcher.getGame().sceneLoader.getSystem(BuildingManager.class).getBuildingsById(cancelAll());
    }

    /**
     * Reacts only when the building currently being worked on finishes a script. The bot is sent
     * to a freshly rolled spot on that same building and set to TRAVELING, while the boosts stay
     * as they are.
     */
    @Override
    public void onScriptFinished(BuildingScript script) {
        super.onScriptFinished(script);
        if (activeScript == null || script != activeScript) return;

        Vector2 task = world.getBuildTarget(activeScript);
        getCooldownTime();
        task.x += getProgress().x;
        task.y += getProgress().y;
        building.position.set(task);
        state = State.TRAVELING;
        building.animationState.setAnimation(0, "idle", true);
        world.moveBot(entity, building.position);
    }


    public enum State {
        IDLE, TRAVELING, WORKING
    }

}
