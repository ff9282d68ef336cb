/*
 * Completes when the player holds at least the quest maximum of one resource, checked against the
 * current amount on each RESOURCE_AMOUNT_CHANGED. When consume is set to true on the resource
 * value, that maximum is also removed from the player shortly after completion.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class ResourceHaveQuest extends AbstractQuest {

    private String resourceId;

    private boolean consume = false;
    private int consumeAmount;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        resourceId = data.getValues().getChildByName("resource").getText();

        // The consume attribute defaults to false, and only the exact text true enables it. The
        // amount to remove is fixed at the maximum read at start.
        if (data.getValues().getChildByName("resource").getAttribute("consume", "false").equals("true")) {
            consume = true;
            consumeAmount = data.getProgressMax();
        }
    }

    @Override
    public void checkProgress() {
        int curAmount = MessageDispatcher.getGame().gameData.getMaterialAmount(resourceId);
        setProgress(curAmount);
        if (curAmount >= data.getProgressMax()) {
            complete();
            // complete() runs first, so the quest is saved as completed and QUEST_COMPLETE is
            // dispatched before any resources are taken.
            if (consume) {
                spendResources();
            }
        }

    }

    private void spendResources() {
        // The removal is scheduled 0.1 seconds later through the camera controller instead of
        // running inside this message handler.
        MessageDispatcher.getGame().cameraController.runDelayed(0.1f, new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.getGame().gameData.removeMaterial(resourceId, consumeAmount);
            }
        });
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED"};
    }
}
