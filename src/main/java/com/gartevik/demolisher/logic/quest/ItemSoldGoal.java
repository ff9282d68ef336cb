/*
 * Quest goal that adds up sales of one resource reported by ITEM_SOLD messages and completes once
 * the running total reaches the quest's progress maximum. checkProgress is empty, so all progress
 * comes from message bodies.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.util.ParamMap;

public class ItemSoldGoal extends AbstractQuest {

    private String resourceName;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        resourceName = data.getValues().getChildByNameRecursive("resource").getText();
    }

    @Override
    public void onMessage(String msg, Object body) {
        if (msg.equals("ITEM_SOLD")) {
            // The body is cast to ParamMap, and its "resource" and "count" entries are read as
            // strings.
            ParamMap params = (ParamMap) body;

            if (params.get("resource").equals(resourceName)) {
                int itemSold = Integer.parseInt(params.get("count"));
                // The sold count is added to the value getProgressOrMax returns: with that value
                // at 3 and 2 sold, progress is set to 5.
                setProgress(itemSold+getProgressOrMax());
                if (getProgressOrMax() >= data.getProgressMax()) {
                    complete();
                }
            }
        }
    }

    @Override
    public void checkProgress() {
    }

    @Override
    public String[] getMessages() {
        return new String[]{"ITEM_SOLD"};
    }
}
