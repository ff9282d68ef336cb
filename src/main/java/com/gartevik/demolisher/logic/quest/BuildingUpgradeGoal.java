/*
 * Quest goal that counts the buildings of one kind built at a given level, recording partial
 * counts as progress and completing when the count reaches the required number. Building, level
 * and count are read from the quest values on start, and count also becomes the quest's progress
 * maximum.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class BuildingUpgradeGoal extends AbstractQuest {

    private String building;
    private int level;
    private int count;

    @Override
    public String[] getMessages() {
        return new String[]{"BUILDING_UPGRADE_COMPLETE"};
    }

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        building = data.getValues().getChildByNameRecursive("building").getText();
        level = Integer.parseInt(data.getValues().getChildByNameRecursive("level").getText());
        count = Integer.parseInt(data.getValues().getChildByNameRecursive("count").getText());
        data.setProgressMax(count);
    }

    @Override
    public void checkProgress() {
        // The query passes level minus one, so a quest with level 3 counts buildings at level 2 in
        // the game data.
        int current = MessageDispatcher.getGame().gameData.countBuiltAtLevel(building, level-1);
        // With count 4, a current count of 4 completes the goal, while a current count of 2 only
        // records progress 2.
        if(current >= count)
        {
            complete();
        }
        else {
            setProgress(current);
        }
    }
}
