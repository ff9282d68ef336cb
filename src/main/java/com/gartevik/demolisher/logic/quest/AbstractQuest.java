/*
 * Base for quests driven by dispatched messages. start() binds the quest data and loads saved
 * progress. Subclasses name their messages and decide, in checkProgress() or an onMessage
 * override, when to call complete(). A progress of -1 marks a completed quest. complete() saves
 * the game and dispatches QUEST_COMPLETE, and claimReward() then sets progress back to the
 * maximum.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public abstract class AbstractQuest implements MessageObserver {

    protected QuestData data;
    protected int progress;

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    public void start(QuestData data, PlayerData playerData) {
        this.data = data;

        loadProgress(playerData);
    }

    protected void loadProgress(PlayerData playerData) {
        progress = playerData.getQuestProgress(data.getId());
    }

    /**
     * Caps the value at the quest maximum and writes it to game data. Values below the cap,
     * including -1, pass through unchanged.
     */
    protected void setProgress(int val) {
        if (val > data.getProgressMax()) {
            val = data.getProgressMax();
        }

        this.progress = val;
        MessageDispatcher.getGame().gameData.setQuestProgress(data.getId(), val);
    }

    @Override
    public void onMessage(String message, Object payload) {
        checkProgress();
    }

    public void complete() {
        setProgress(-1);

        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.getGame().dataSource.save();

        MessageDispatcher.dispatch("QUEST_COMPLETE", data.getId());
    }

    /**
     * After this call, isCompleted() returns false and getProgress() returns the maximum.
     */
    public void claimReward() {
        setProgress(data.getProgressMax());
        MessageDispatcher.dispatch("QUEST_REWARD_CLAIMED", data.getId());
    }

    public abstract void checkProgress();

    public int getProgress() {
        return this.progress;
    }

    public int getProgressOrMax() {
        return this.progress == -1 ? data.getProgressMax() : progress;
    }

    public boolean isCompleted() {
        return progress == -1;
    }

    public QuestData getData() {
        return data;
    }
}
