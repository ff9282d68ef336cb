/*
 * Completes on EXPEDITION_ITEM_RECEIVED once either a configured explorable item is owned or a
 * discovery reaches a configured layer.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.quests.QuestData;

public class ExpeditionQuest extends AbstractQuest {

    private String itemId;

    private String discoveryId;

    private Integer layer;

    @Override
    public void start(QuestData data, PlayerData playerData) {
        super.start(data, playerData);
        // An item child selects the item mode. Without one, the values must carry discovery and
        // layer children, and layer must be integer text.
        if (data.getValues().getChildByName("item") != null) {
            itemId = data.getValues().getChildByName("item").getText();

        } else {
            discoveryId = data.getValues().getChildByName("discovery").getText();
            layer = Integer.parseInt(data.getValues().getChildByName("layer").getText());

        }
    }

    @Override
    public void checkProgress() {
        // Whether itemId is set decides the mode, so discoveryId and layer are used only when no
        // item was configured.
        if (itemId != null) {
            if (MessageDispatcher.getGame().gameData.hasExplorable(itemId)) {
                complete();
            }
        } else if (MessageDispatcher.getGame().gameData.isDiscoveryAtOrder(discoveryId, layer)) {
            complete();
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"EXPEDITION_ITEM_RECEIVED"};
    }
}
