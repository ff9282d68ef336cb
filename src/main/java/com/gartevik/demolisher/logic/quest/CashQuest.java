/*
 * On each CASH_AMOUNT_CHANGED message, compares the player's current cash with the quest maximum
 * and completes when the cash reaches it.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.MainGame;

public class CashQuest extends AbstractQuest {

    @Override
    public void checkProgress() {
        MainGame game = MessageDispatcher.getGame();
        // Progress is written before complete(), so on success the stored value ends as -1 rather
        // than the cash amount.
        setProgress(game.gameData.getCash().getCount());
        if (game.gameData.getCash().getCount() >= data.getProgressMax()) {
            complete();
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"CASH_AMOUNT_CHANGED"};
    }
}
