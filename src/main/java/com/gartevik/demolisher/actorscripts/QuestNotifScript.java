/*
 * Keeps a count badge for quests on a "notif" child, shown through a BouncingLabelScript. The
 * script registers with the dispatcher as soon as it is constructed. init builds the label and
 * shows a starting count: game data's completed count plus its pending quest list size. On a
 * quest-list change or when the quest dialog opens, the count is rebuilt from the active goals
 * whose ids game data marks complete. The observer only applies in GAME mode.
 */
package com.gartevik.demolisher.actorscripts;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.logic.quest.AbstractQuest;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.HashMap;

public class QuestNotifScript implements MessageObserver, IActorScript {


    private final MainGame game;
    private CompositeActor rootActor;
    private BouncingLabelScript notifLabel;

    public QuestNotifScript(MainGame game) {
        this.game = game;
        // onMessage writes to notifLabel, so init must run before either subscribed message
        // arrives.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor rootActor) {
        this.rootActor = rootActor;

        notifLabel = new BouncingLabelScript();
        notifLabel.init(rootActor.getItem("notif", CompositeActor.class));

        showInitialCount();
    }

    @Override
    public void act(float delta) {

    }


    @Override
    public void dispose() {

    }


    @Override
    public String[] getMessages() {
        return new String[]{
                "QUEST_LIST_CHANGED",
                "QUEST_DIALOG_OPENED"

        };
    }

    /**
     * Only goals that game data marks complete are counted. For example, 3 active goals with 2
     * complete show "2".
     */
    private void countActiveQuests() {
        int activeQuests = 0;

        HashMap<String, AbstractQuest> questMap = game.questManager.getActiveGoals();
        for (String key : questMap.keySet()) {
            String questId = questMap.get(key).getData().getId();
            if (game.gameData.isQuestComplete(questId)) {
                activeQuests++;
            }
        }
        notifLabel.setValueAnimated(String.valueOf(activeQuests));

    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("QUEST_LIST_CHANGED")) {
            countActiveQuests();
        } else if (type.equals("QUEST_DIALOG_OPENED")) {
            countActiveQuests();
        }
    }


    /**
     * The starting count uses a different source from countActiveQuests. It adds the completed
     * count to the pending list size, so 1 and 2 show "3".
     */
    private void showInitialCount() {
        int val = game.gameData.getCompletedQuestCount();
        int val2 = game.gameData.getPendingQuests().size;
        int activeQuests = val + val2;
        notifLabel.setValueAnimated(String.valueOf(activeQuests));
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{
                MessageMode.GAME,
        };
    }
}
