/*
 * Shows a quest panel with a header, a slot for the daily goal and a scrolling stack of active
 * quests. init adds the header, the daily slot and the list to the inherited layout in that order.
 * open then fills the daily slot and rebuilds the list from the quest manager, marking each shown
 * quest as seen. On QUEST_LIST_CHANGED it removes and adds list items in place. It swaps the daily
 * item for a fresh one when a daily-group quest is removed or no daily goal remains.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.DailyTimerScript;
import com.gartevik.demolisher.actorscripts.QuestItemScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.quest.AbstractQuest;
import com.gartevik.demolisher.logic.quest.QuestManager;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialMessageStack;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class QuestDialog extends HeaderDialog implements MessageObserver {
    private CompositeActor header;
    private com.badlogic.gdx.scenes.scene2d.ui.Label headerLabel;

    private TutorialMessageStack questList;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane questScroll;
    private CompositeActor dailyQuestItem;
    private com.badlogic.gdx.scenes.scene2d.Group dailyQuestTable;


    public QuestDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor, true);
        // Registering in the constructor means quest list changes arrive even while the dialog is
        // closed.
        MessageDispatcher.register(this);
        Log2.log("const");
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        header = (CompositeActor) actor.getItem("header");
        headerLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) header.getItem("label");
        headerLabel.setText(MessageDispatcher.localize("$CD_QUESTS"));

        layout.row();
        layout.add(header).top().padTop(13.0F);
        layout.row();
        setupDailyQuest();
        setupQuestList();
    }

    private void setupDailyQuest() {
        dailyQuestTable = new com.badlogic.gdx.scenes.scene2d.Group();
        dailyQuestItem = getUnderwaterGame().stage.createActor("dailyQuestDialogItem");
        dailyQuestTable.addActor(dailyQuestItem);

        // A plain Group does no layout of its own, so its size is copied from the item for the
        // table cell to reserve space.
        dailyQuestTable.setWidth(dailyQuestItem.getWidth());
        dailyQuestTable.setHeight(dailyQuestItem.getHeight());

        layout.add(dailyQuestTable).top().padTop(13.0F).row();
    }

    private void refreshDailyQuest() {
        AbstractQuest dailyQuest = getUnderwaterGame().questManager.getDailyGoal();
        // With no daily goal, the item is hidden and the group collapses to height 0 so the table
        // closes the gap. invalidate makes the layout recompute on its next pass.
        if (dailyQuest == null) {
            dailyQuestItem.setVisible(false);
            dailyQuestTable.setHeight(0);
            layout.invalidate();
        } else {
            dailyQuestItem.setVisible(true);
            dailyQuestTable.setHeight(dailyQuestItem.getHeight());
            layout.invalidate();

            // replaceDailyQuest creates a fresh item before calling this, so that item starts with
            // only the new timer script.
            DailyTimerScript timerScript = new DailyTimerScript(getUnderwaterGame(), dailyQuest);
            dailyQuestItem.addScript(timerScript);
            getUnderwaterGame().gameData.markSeen(dailyQuest.getData().getId());
        }
    }

    private void setupQuestList() {
        questList = new TutorialMessageStack(getUnderwaterGame());
        questList.setSpacing(20f);
        questScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(questList);
        layout.row();
        // fill and expand let the list take all the space left below the daily slot.
        layout.add(questScroll).fill().top().expand().padTop(10.0F).padBottom(0.0F);
    }

    public void buildHeader() {
        // The stack is emptied and its size reset to 0 before refilling.
        questList.clear();
        questList.setSize(0, 0);
        int i = 0;
        HashMap<String, AbstractQuest> goals = getUnderwaterGame().questManager.getActiveGoals();
        if (goals != null) {
            // Quests come from a HashMap, so list order follows map iteration, not any quest
            // order.
            for (AbstractQuest quest : goals.values()) {
                CompositeActor item = getUnderwaterGame().stage.createActor("questDialogItem");
                QuestItemScript qis = new QuestItemScript(getUnderwaterGame(), quest);
                item.addScript(qis);
                questList.addActor(item);
                animateItem(item, i, 25f);
                getUnderwaterGame().gameData.markSeen(quest.getData().getId());
                i++;
            }
            questScroll.invalidateHierarchy();
        }
    }

    protected void animateItem(CompositeActor actor, int index, float delay) {
        // Each item starts fully transparent and fades in over 0.1 seconds after a delay of 0.25
        // seconds plus 0.05 per index. The item at index 2, for example, starts fading at 0.35
        // seconds.
        actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.25f + 0.05f * index),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.10f, com.badlogic.gdx.math.Interpolation.pow2In)
        ));
    }

    /**
     * Fills the daily slot and the list again while the dialog is shown, e.g. after a day change.
     */
    public void refresh() {
        if (shown) {
            // shown is inherited state, so refresh does nothing while the dialog is closed.
            refreshDailyQuest();
            buildHeader();
        }
    }

    @Override
    public void open() {
        super.open();
        // The daily slot is filled before the list, and QUEST_DIALOG_OPENED is sent only after
        // both.
        refreshDailyQuest();
        buildHeader();
        MessageDispatcher.sendEmpty("QUEST_DIALOG_OPENED");
    }

    public void replaceDailyQuest() {
        // Fades the current daily item out over 0.5 seconds, then removes it from the group and
        // fills a newly created item in its place.
        dailyQuestItem.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.5f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dailyQuestTable.removeActor(dailyQuestItem);
                        dailyQuestItem = getUnderwaterGame().stage.createActor("dailyQuestDialogItem");
                        dailyQuestTable.addActor(dailyQuestItem);
                        refreshDailyQuest();
                    }
                })
        ));
    }

    public void updateQuests(QuestManager.QuestListEvent event) {
        int i = 0;
        for (int ii = 0; ii < questList.getChildren().size; ii++) {
            CompositeActor item = (CompositeActor) questList.getChildren().get(ii);
            // Every child must carry a QuestItemScript as its first script, as built in
            // buildHeader and below, or this cast fails. Items are matched to removed quests by
            // data id.
            QuestItemScript qis = (QuestItemScript) item.getScripts().get(0);
            for (AbstractQuest quest : event.removed) {
                if (qis.getQuest().getData().getId().equals(quest.getData().getId())) {
                    questList.dismissWithAnimation(item);
                    break;
                }
            }
        }
        // Added quests go to the end, with the fade stagger counting from 0. Unlike in
        // buildHeader, they are not marked seen here.
        for (AbstractQuest quest : event.added) {
            CompositeActor item = getUnderwaterGame().stage.createActor("questDialogItem");
            QuestItemScript qis = new QuestItemScript(getUnderwaterGame(), quest);
            item.addScript(qis);
            questList.addActor(item);
            animateItem(item, i, 25f);
            i++;
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "QUEST_LIST_CHANGED"
        };
    }

    @Override
    public void onMessage(String event, Object payload) {
        if (event.equals("QUEST_LIST_CHANGED")) {

            QuestManager.QuestListEvent qe = (QuestManager.QuestListEvent) payload;

            updateQuests(qe);

            // Only the first removed daily-group quest triggers a replacement here. The null-goal
            // check below can trigger another one in the same message.
            for (int i = 0; i < qe.removed.size(); i++) {
                if (qe.removed.get(i).getData().getGroupId().equals("daily_quests_list")) {
                    replaceDailyQuest();
                    break;
                }
            }

            if (getUnderwaterGame().questManager.getDailyGoal() == null) {
                replaceDailyQuest();
            }

        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[] {
                MessageMode.GAME
        };
    }

}
