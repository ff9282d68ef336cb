/*
 * Unlocks, through the game's quest manager, the quest group named by the element text.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class QuestGroupUnlockAction extends Action {
    private String questGroup;

    public QuestGroupUnlockAction(XmlReader.Element config) {
        questGroup = config.getText();
    }

    @Override
    public void execute() {
        MessageDispatcher.getGame().questManager.unlock(questGroup);
    }
}
