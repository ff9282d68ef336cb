/*
 * Per-entity state for a builder bot: position and target vectors, an IDLE or WORK state, active
 * and visible flags, a behavior, two scripts, and a Spine skeleton with its animation state.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.abilities.BotAction;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;

public class BuilderBotComponent implements Component, Pool.Poolable {

    public int index;
    public String label;
    public String stateName;

    public enum BuilderBotState {
        IDLE, WORK
    }

    public Vector2 position;
    public Vector2 target;
    public BuilderBotState state;

    public boolean active;
    public boolean visible;

    public BotAction behavior;

    public BuildingScript idleScript;
    public BuildingScript workScript;

    public Skeleton skeleton;
    public AnimationState animationState;

    /**
     * Needs MessageDispatcher.getGame() to return a game whose renderCache is ready, since it
     * takes a skeleton and an animation state from the "builder-bot" pools at construction.
     */
    public BuilderBotComponent() {
        // Both vectors are allocated once here and start at zero; visible starts true and active
        // false.
        position = new Vector2();
        target = new Vector2();
        visible = true;
        MainGame mainGame = MessageDispatcher.getGame();
        skeleton = (Skeleton) mainGame.renderCache.getSkeletonPool("builder-bot").obtain();
        animationState = (AnimationState) mainGame.renderCache.getAnimationStatePool("builder-bot").obtain();
    }

    @Override
    public void reset() {

    }
}
