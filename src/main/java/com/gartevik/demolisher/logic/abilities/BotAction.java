/*
 * Base for bot abilities. create maps an action id to a concrete subclass built from the matching
 * BotActionData in the save data, init binds it to a BotManager and a bot entity, and the owner
 * then drives it through start and update. Subclasses read and write the entity's
 * BuilderBotComponent through the building field and use timer as their own countdown. stop,
 * onScriptFinished, showResourcePicker, restore and collectOffline do nothing here, so subclasses
 * override only the hooks they need.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;

public abstract class BotAction {

    protected BotManager world;
    protected Entity entity;
    protected float timer;
    protected BotActionData data;
    protected BuilderBotComponent building;

    public BotAction(BotActionData data) {
        this.data = data;
    }

    /**
     * Must run before start or update, because subclasses dereference world, entity and building;
     * the bot component is looked up once here and cached in building.
     */
    public void init(BotManager world, Entity entity) {
        this.world = world;
        building = world.botMapper.get(entity);
        this.entity = entity;
    }


    public abstract void start(Entity entity);

    public abstract void update(float delta);

    /**
     * Returns null both when the save data has no entry for actionId and when an entry exists but
     * no branch matches, so callers must handle null. For example, "claim-water" and "claim-oil"
     * both build a TimerClaimAction and differ only in the building type passed to it.
     */
    public static BotAction create(String actionId) {
        BotActionData ad = MessageDispatcher.getGame().saveData.botActions.get(actionId);

        if (ad != null) {
            if (actionId.equals("claim")) {
                return new MiningClaimAction(ad);
            } else if (actionId.equals("build")) {
                return new BuildAction(ad);
            } else if (actionId.equals("boost_smelting")) {
                return new SmeltingAbility(ad);
            } else if (actionId.equals("boost_crafting")) {
                return new CraftingBoostAction(ad);
            } else if (actionId.equals("boost_jewel")) {
                return new JewelleryBoostAction(ad);
            } else if (actionId.equals("boost_chemistry")) {
                return new ChemistryBoostAction(ad);
            } else if (actionId.equals("boost_gardening")) {
                return new GreenhouseBoostAction(ad);
            } else if (actionId.equals("boost_mining")) {
                return new MiningBoostAction(ad);
            } else if (actionId.equals("claim-water")) {
                return new TimerClaimAction(ad, "water_collector_building");
            } else if (actionId.equals("claim-oil")) {
                return new TimerClaimAction(ad, "oil-building");
            } else if (actionId.equals("collect-resource")) {
                return new CollectResourceAction(ad);
            }
        }

        return null;
    }

    public int getDuration() {
        return data.getDuration();
    }

    public String getTitleKey() {
        return data.getActionString();
    }

    public void stop() {

    }

    public void onScriptFinished(BuildingScript script) {

    }

    public void showResourcePicker() {

    }

    public void restore() {

    }

    public void collectOffline() {

    }
}
