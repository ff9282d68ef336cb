/*
 * Sums damage from BLOCK_DMG messages into a BigNumber and completes once the total passes the
 * configured damage. The running total is saved as a string through the quest string-progress
 * store, not as the int progress.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.pending.Slot2;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.bignumber.BigNumber;

public class DealDamageQuest extends AbstractQuest {

    private BigNumber damage;
    private BigNumber damageState;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        damage = new BigNumber(data.getValues().getChildByName("damage").getText());
        data.BLPValues = true;
    }

    @Override
    protected void loadProgress(PlayerData playerData) {
        // Called from super.start() after data is bound. Because of this override the int progress
        // field is never loaded, and it stays at its default until complete() sets it to -1.
        damageState = new BigNumber(playerData.getQuestStringProgress(data.getId()));
    }

    @Override
    public void checkProgress() {

    }

    @Override
    public void onMessage(String message, Object payload) {

        if (message.equals("BLOCK_DMG")) {
            Slot2 slot = (Slot2) payload;
            BigNumber pow = slot.recipe.obtain();
            // Only an amount with a positive mantissa is added and saved.
            if (pow.getMantissa() > 0) {
                damageState.add(pow);
                MessageDispatcher.getGame().gameData.setQuestStringProgress(data.getId(), damageState.toString());
            }

            // Completion needs compareValue to return 1. It is checked on every BLOCK_DMG, even
            // when nothing was added.
            if (damageState.compareValue(damage) == 1) {
                complete();
            }

            // The obtained number is freed on every BLOCK_DMG, after its last use.
            pow.free();
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"BLOCK_DMG"};
    }
}
