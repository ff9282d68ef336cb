/*
 * Completes when a named discovery is complete. Until then, on each EXPEDITION_DISCOVERY_COMPLETE,
 * it shows the count of completed expeditions toward it on a fixed scale of 5.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class DiscoveryQuest extends AbstractQuest {

    private String discoveryId;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        discoveryId = data.getValues().getChildByName("discovery").getText();
        // Replaces whatever maximum the quest data carried.
        data.setProgressMax(5);
    }

    @Override
    public void checkProgress() {
        if (MessageDispatcher.getGame().gameData.isDiscoveryComplete(discoveryId)) {
            complete();
        } else {
            int discCount = MessageDispatcher.getGame().gameData.countCompletedExpeditions(discoveryId);
            // Example: 3 completed expeditions set progress to 3. At 5 or more, with the discovery
            // still not complete, progress is left as it was.
            if (discCount < 5) {
                setProgress(discCount);
            }
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"EXPEDITION_DISCOVERY_COMPLETE"};
    }

}
