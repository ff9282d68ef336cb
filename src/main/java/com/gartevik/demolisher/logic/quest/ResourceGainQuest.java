/*
 * Counts gains of one resource. Each RESOURCE_AMOUNT_CHANGED whose item_id matches the configured
 * resource and whose count is positive adds that count to progress, and the quest completes at the
 * maximum.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.util.ParamMap;

public class ResourceGainQuest extends AbstractQuest {

    private String resourceId;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        resourceId = data.getValues().getChildByName("resource").getText();
    }

    @Override
    public void checkProgress() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String message, Object payload) {

        if (message.equals("RESOURCE_AMOUNT_CHANGED")) {
            ParamMap notificationParams = (ParamMap) payload;
            String itemId = notificationParams.get("item_id");
            if (itemId.equals(resourceId)) {
                int count = Integer.parseInt(notificationParams.get("count"));

                // Zero and negative counts are ignored. Example: progress 40, a maximum of 50 and
                // a count of 15 give 55, which is stored as 50, and complete() then sets -1.
                if (count > 0) {
                    // getProgressOrMax turns a completed -1 into the maximum, so a further gain
                    // after completion completes again instead of counting up from -1.
                    int prog = getProgressOrMax();
                    prog += count;
                    setProgress(prog);
                    if (prog >= data.getProgressMax()) {
                        complete();
                    }
                }
            }
        }

    }
}
