/*
 * Completes when a BUILDING_REPOSITIONED message carries a building script whose blueprint id
 * equals the configured building id.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;

public class MoveBuildingQuest extends AbstractQuest {

    private String buildingId;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        buildingId = data.getValues().getChildByName("building").getText();
    }

    /**
     * Left empty because onMessage is overridden and never calls it.
     */
    @Override
    public void checkProgress() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"BUILDING_REPOSITIONED"};
    }

    @Override
    public void onMessage(String message, Object payload) {
        if (message.equals("BUILDING_REPOSITIONED")) {
            // The payload must be a BuildingScript; any other type throws ClassCastException.
            BuildingScript script = (BuildingScript) payload;
            if (buildingId.equals(script.getBlueprint().id)) {
                complete();
            }
        }
    }
}
