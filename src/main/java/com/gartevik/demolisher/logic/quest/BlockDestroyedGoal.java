/*
 * Quest goal that completes once the game's current row has moved past a row number, which is read
 * from the quest's "row" value when the goal starts.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class BlockDestroyedGoal extends AbstractQuest {

    private int blockRow;

    @Override
    public String[] getMessages() {
        return new String[]{"BLOCK_DESTROYED"};
    }

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        blockRow = Integer.parseInt(data.getValues().getChildByNameRecursive("row").getText());
    }

    @Override
    public void checkProgress() {
        // The comparison is strictly greater: with row 5 the goal completes only when the current
        // row reaches 6, not while it is still 5.
        if(MessageDispatcher.getGame().getGameLogic().getCurrentRow() > blockRow)
        {
            complete();
        }
    }
}
