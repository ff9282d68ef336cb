/*
 * Quest goal that completes once the spell named by the quest's spell_name value is unlocked in
 * the game data. It subscribes to SPELL_UNLOCKED, and its check reads only the game data.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class SpellUnlockGoal extends AbstractQuest {

    private String spellName;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        spellName = data.getValues().getChildByNameRecursive("spell_name").getText();
    }

    @Override
    public void checkProgress() {
        // Nothing is recorded as partial progress; the goal either stays open or completes.
        if(MessageDispatcher.getGame().gameData.isSpellUnlocked(spellName))
        {
            complete();
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"SPELL_UNLOCKED"};
    }
}
