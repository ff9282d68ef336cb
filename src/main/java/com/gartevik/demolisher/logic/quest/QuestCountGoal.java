/*
 * Quest goal that counts how many of the quest ids listed under "quest" elements in its values are
 * complete in the game data. It records that count as progress and completes when the count
 * reaches the progress maximum, and its message handler ignores every message.
 */
package com.gartevik.demolisher.logic.quest;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class QuestCountGoal extends AbstractQuest {

    @Override
    public String[] getMessages() {
        return new String[]{"QUEST_COMPLETE"};
    }

    @Override
    public void onMessage(String msg, Object body) {

    }

    @Override
    public void checkProgress() {

        // Each "quest" child's text is a quest id, and the list is read again on every check.
        com.badlogic.gdx.utils.Array<XmlReader.Element> list = data.getValues().getChildrenByName("quest");

        int count = 0;

        for (int i = 0; i < list.size ; i++) {
            String id = list.get(i).getText();
            if(MessageDispatcher.getGame().gameData.isQuestComplete(id))
            {
                count ++;
            }
        }

        setProgress(count);

        if(count >= data.getProgressMax())
        {
            complete();
        }
    }

}
