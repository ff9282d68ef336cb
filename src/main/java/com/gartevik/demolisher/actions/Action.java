/*
 * Defines the common base for actions loaded from XML and a factory that turns an element into the
 * matching concrete action by its tag name. Each subclass reads its settings once in its
 * constructor, and execute later applies the effect to the running game through
 * MessageDispatcher.getGame(). The "action" tag builds a CompositeAction, whose constructor calls
 * create again for each child, so a nested tree of elements becomes a tree of actions.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;

public abstract class Action {
    /**
     * Applies the effect using only the settings captured when the action was built from its
     * element.
     */
    public abstract void execute();

    // Builds the action matching the element's tag name; null for unknown tags
    public static Action create(XmlReader.Element config) {
        // Every check below runs even after a match, but the tag names are all distinct, so at
        // most one branch assigns and their order does not matter.
        Action action = null;

        // The "action" tag is a container: each of its children becomes an action in turn, so
        // groups can nest.
        if(config.getName().equals("action")) {
            action = new CompositeAction(config);
        }

        if(config.getName().equals("dialog")) {
            action = new DialogAction(config);
        }

        if(config.getName().equals("quest_group_unlock")) {
            action = new QuestGroupUnlockAction(config);
        }

        if(config.getName().equals("earthquake")) {
            action = new EarthquakeAction(config);
        }

        if(config.getName().equals("recipe_unlock")) {
            action = new RecipeUnlockAction(config);
        }

        if(config.getName().equals("recipe_lock")) {
            action = new RecipeLockAction(config);
        }

        if(config.getName().equals("feature_unlock")) {
            action = new FeatureUnlockAction(config);
        }

        if(config.getName().equals("rooftop_set")) {
            action = new RooftopSetAction(config);
        }

        if(config.getName().equals("rooftop_destroy")) {
            action = new RooftopDestroyAction(config);
        }

        if(config.getName().equals("rooftop_navigate")) {
            action = new RooftopNavigateAction(config);
        }

        if(config.getName().equals("elevator_enable")) {
            action = new ElevatorEnableAction(config);
        }

        if(config.getName().equals("story_action")) {
            action = new StoryAction(config);
        }

        if(config.getName().equals("tut_action")) {
            action = new TutorialAction(config);
        }

        if(config.getName().equals("enable_building_dialogs")) {
            action = new EnableBuildingDialogsAction(config);
        }

        if(config.getName().equals("set_bulk_config")) {
            action = new SetBulkConfigAction(config);
        }

        if(config.getName().equals("discover_tape")) {
            action = new DiscoverTapeAction(config);
        }

        if(config.getName().equals("remove_items")) {
            action = new RemoveItemsAction(config);
        }

        if(config.getName().equals("gain_resources_safely")) {
            action = new GainResourcesSafelyAction(config);
        }

        if(config.getName().equals("delayed_notification")) {
            action = new DelayedNotificationAction(config);
        }

        if(config.getName().equals("rate_interest_hook_action")) {
            action = new RateInterestHookAction(config);
        }

        return action;
    }
}
