/*
 * Loads trigger definitions from json/triggers.xml, groups the ones not yet called by
 * notification, and subscribes to exactly those message ids. On each message it builds a shared
 * eventData map from the payload and game state, adds derived condition values for each trigger,
 * and lets each trigger test and fire. A non-multiuse trigger that fires is recorded as called so
 * later loads skip it, and every fire saves.
 */
package com.gartevik.demolisher.triggers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import com.badlogic.gdx.utils.SerializationException;
import java.util.HashMap;
import java.util.Set;

public class TriggerManager implements MessageObserver {

    private HashMap<String, Array<Trigger>> triggersByEvent = new HashMap<>();

    private HashMap<String, String> eventData = new HashMap<>();

    public TriggerManager() {

        // Runs before loadTriggers: with no smelting building the forcing trigger is marked
        // called, so loading skips it; otherwise its flag is cleared so it loads again.
        if (MessageDispatcher.getGame().gameData.countBuildings("smelting_building") == 0) {
            MessageDispatcher.getGame().gameData.setTriggerCalled("forcing_smelting_building_creation");
        } else {
            MessageDispatcher.getGame().gameData.unsetFlag("forcing_smelting_building_creation");
        }

        loadTriggers();

        // Registration follows loading because getMessages is derived from the loaded map's keys.
        MessageDispatcher.register(this);
    }

    private void loadTriggers() {
        triggersByEvent.clear();
        XmlReader reader = new XmlReader();

        try {
            // Triggers already fired (their flag saved) are skipped. On a read error the map stays partial,
            // so fewer messages are subscribed.
            for (XmlReader.Element trigger : reader.parse(Gdx.files.internal("json/triggers.xml")).getChildrenByName("trigger")) {
                Trigger triggerParsed = new Trigger(trigger);

                // isTriggerCalled leaves out triggers already recorded as fired in saved data.
                if (!MessageDispatcher.getGame().gameData.isTriggerCalled(triggerParsed.getName())) {
                    if (!triggersByEvent.containsKey(triggerParsed.getNotification())) {
                        triggersByEvent.put(triggerParsed.getNotification(), new Array<Trigger>());
                    }

                    triggersByEvent.get(triggerParsed.getNotification()).add(triggerParsed);
                }
            }
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getMessages() {
        // Only notifications with at least one pending trigger appear here.
        String[] msgArray = new String[triggersByEvent.size()];
        return triggersByEvent.keySet().toArray(msgArray);
    }

    @Override
    public void onMessage(String msg, Object data) {
        // eventData is cleared once per message but not between triggers, so values put for one
        // trigger stay visible to the next trigger of the same message.
        eventData.clear();

        if (data instanceof HashMap) {
            HashMap<String, String> map = (HashMap<String, String>) data;

            for (HashMap.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                eventData.put(key, value);
            }
        }

        // auto embed
        if (msg.equals("QUEST_COMPLETE")) {
            // For QUEST_COMPLETE the payload is cast to String, so it must be the quest id.
            String questId = (String) data;
            eventData.put("quest_id", questId);
        }

        if (triggersByEvent.containsKey(msg)) {
            for (Trigger trigger : triggersByEvent.get(msg)) {

                // add extra condition data

                eventData.put("segment", MessageDispatcher.getGame().gameData.getMineData().currentSegment + "");

                // segment and rooftop_item always come from game state, while row, coins and level
                // below come from state only when the payload lacks them.
                eventData.put("rooftop_item", MessageDispatcher.getGame().gameData.getRoofItem());

                if (!eventData.containsKey("row")) {
                    eventData.put("row", MessageDispatcher.getGame().getGameLogic().getCurrentRow() + "");
                }

                if (!eventData.containsKey("coins")) {
                    eventData.put("coins", MessageDispatcher.getGame().gameData.getCash().getCount() + "");
                }

                if (!eventData.containsKey("level")) {
                    eventData.put("level", MessageDispatcher.getGame().gameData.getCurrentLevel() + "");
                }

                if (trigger.isMultiuse()) {
                    // A multiuse trigger drops out once the mine is past its dieOffSegment: with
                    // dieOffSegment 3 at segment 4 its flag is cleared, data is saved and it is
                    // skipped; at segment 3 it still runs.
                    if (trigger.getDieOffSegment() < MessageDispatcher.getGame().gameData.getMineData().currentSegment) {
                        // die off
                        MessageDispatcher.getGame().gameData.unsetFlag(trigger.getName());
                        MessageDispatcher.getGame().dataSource.save();

                        continue;
                    }
                }

                if (trigger.hasCondition("quest_complete")) {
                    // The quest id is put only when that quest is complete, otherwise "false", so
                    // an equals condition on the id passes only after completion.
                    String questId = trigger.getConditionValue("quest_complete");

                    if (MessageDispatcher.getGame().gameData.isQuestComplete(questId)) {
                        eventData.put("quest_complete", questId);
                    } else {
                        eventData.put("quest_complete", "false");
                    }
                }

                if (trigger.hasCondition("has_item")) {
                    String itemString = trigger.getConditionValue("has_item");

                    // item1,item2,item3 - also allows single item
                    // puts the item list only if every item exists
                    String[] singleItems = itemString.split(",");

                    boolean allExsit = true;

                    // Every listed item must have an amount above 0: for "iron,coal" with no coal,
                    // has_item becomes "false" and an equals condition on the list fails.
                    for (int i = 0; i < singleItems.length; i++) {
                        if (!(MessageDispatcher.getGame().gameData.getMaterialAmount(singleItems[i]) > 0)) {
                            allExsit = false;
                            break;
                        }
                    }

                    if (allExsit) {
                        eventData.put("has_item", itemString);
                    } else {
                        // item does not exist, adding negative condition
                        eventData.put("has_item", "false");
                    }
                }

                // if key exists, add data
                Set<String> keys = trigger.getConditionKeys();

                for (String key : keys) {

                    // Config values replace anything already in eventData for the same condition
                    // key, including quest_complete and has_item set above; has_expedition_item is
                    // set afterwards and is not replaced.
                    String value = MessageDispatcher.getGame().dataSource.getConfig(key);

                    if (value != null) {
                        eventData.put(key, value);
                    }
                }

                if (trigger.hasCondition("has_expedition_item")) {
                    String itemString = trigger.getConditionValue("has_expedition_item");

                    if (MessageDispatcher.getGame().gameData.hasExplorable(itemString)) {
                        eventData.put("has_expedition_item", itemString);
                    } else {
                        eventData.put("has_expedition_item", "false");
                    }
                }

                // checkAndFire skips triggers already marked fired earlier in this session.
                if (trigger.checkAndFire(eventData)) {

                    if (!trigger.isMultiuse()) {
                        // first time enter
                        trigger.fired = true;

                        // Recording the name keeps it out of future loads; multiuse triggers are
                        // not recorded and can fire on every matching message.
                        MessageDispatcher.getGame().gameData.setTriggerCalled(trigger.getName());
                    }
                    MessageDispatcher.getGame().dataSource.save();
                }
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
