/*
 * Completes when a message is dispatched whose name equals the quest's notification value.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class NotificationQuest extends AbstractQuest {

    private String notificationName;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        notificationName = data.getValues().getChildByName("notification").getText();
    }

    @Override
    public void checkProgress() {

    }

    @Override
    public String[] getMessages() {
        // notificationName is set only in start(), so this returns the right name only after
        // start() has run.
        return new String[]{notificationName};
    }

    @Override
    public void onMessage(String message, Object payload) {

        if (message.equals(notificationName)) {
            complete();
        }

    }
}
