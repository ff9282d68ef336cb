/*
 * Completes once the player has at least the configured number of buildings of one blueprint,
 * checked on each BUILDING_DEPLOYED message.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class BuildingCountQuest extends AbstractQuest {

    private String buildingId;
    private int count;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        // super.start runs first so that data is bound. The building id and the target count then
        // come from the building and count children of the quest values.
        super.start(data, playerData);
        buildingId = data.getValues().getChildByName("building").getText();
        count = Integer.parseInt(data.getValues().getChildByName("count").getText());
    }

    @Override
    public String[] getMessages() {
        return new String[]{"BUILDING_DEPLOYED"};
    }

    @Override
    public void checkProgress() {
        // Progress is never updated here, so it stays at the saved value until complete() sets it
        // to -1.
        if (MessageDispatcher.getGame().gameData.countBuildings(buildingId, true) >= count) {
            complete();
        }
    }
}
