/*
 * Entity system that keeps the set of running quest goals in step with save data and game
 * progress. refreshActiveQuests unregisters the current goals and moves them into previousGoals.
 * It then builds a goal for the active quest of every group that is in range of the current
 * segment or unlocked, and re-picks the daily goal. activateGoals registers those goals and runs
 * their first check. Most messages only set dirty, and update() performs the rebuild on the next
 * frame, then dispatches QUEST_LIST_CHANGED with the goals added and removed. Every second, update
 * also checks for a new day and rebuilds if one has started.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.data.vo.quests.QuestGroupData;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuestManager extends com.badlogic.ashley.core.EntitySystem implements MessageObserver {

    /**
     * Seconds since the last day-change check; update resets it to 0 once it reaches one second.
     */
    private float elapsed;
    /**
     * 31 entries, indexed by day of month minus one.
     */
    private com.badlogic.gdx.utils.Array<QuestData> dailyQuests;

    public class QuestListEvent {
        public ArrayList<AbstractQuest> removed;
        public ArrayList<AbstractQuest> added;
    }

    /**
     * Goals keyed by quest id; these are built from scratch on every refresh.
     */
    private HashMap<String, AbstractQuest> activeGoals = new HashMap<String, AbstractQuest>();
    /**
     * Goals moved out of activeGoals during refreshes; entries are only added or overwritten here,
     * and diffing them against activeGoals gives the added and removed lists.
     */
    private HashMap<String, AbstractQuest> previousGoals = new HashMap<String, AbstractQuest>();
    /**
     * Held apart from activeGoals; it is null below the required segment, when no goal object is
     * created, or when today's quest already reached its maximum.
     */
    private AbstractQuest dailyGoal = null;

    /**
     * Set by messages and by cancelQuest; update() clears it and does the rebuild.
     */
    private boolean dirty = false;
    private int lastDay = -1;

    /**
     * Registration happens before the daily data is read, and setting dirty makes the first update
     * rebuild the goals and send the list event; the daily goal picked here is not registered
     * until activateGoals runs.
     */
    public QuestManager() {

        MessageDispatcher.register(this);
        initDailyQuests();
        dirty = true;
        lastDay = TimeUtils.getDayIndex();
        updateDailyQuest();
    }

    private void initDailyQuests() {

        dailyQuests = new com.badlogic.gdx.utils.Array<QuestData>();

        QuestGroupData questGroupData = MessageDispatcher.getGame().saveData.questGroups.get("daily_quests_list");

        int prev = 0;
        int val = 0;

        // one quest per day of month, cycling through the group's quests
        for (int i = 0; i < 31; i++) {

            // With three quests in the group, the indices run 1, 2, 0, 1, 2, 0 and so on, so day 1
            // gets the second quest; with one quest, every day gets that quest.
            if (prev >= questGroupData.getQuests().size - 1) {
                val = 0;
            } else {
                val++;
            }

            prev = val;

            QuestData elem = questGroupData.getQuests().get(val);
            dailyQuests.add(elem);
        }

    }

    /**
     * Unlocks a quest group, so its active quest joins the goals even outside its segment range.
     */
    public void unlock(String groupId) {
        // Rebuilds and activates immediately instead of going through dirty, so this call by
        // itself dispatches no QUEST_LIST_CHANGED.
        MessageDispatcher.getGame().gameData.unlockQuest(groupId);
        refreshActiveQuests();
        activateGoals();
    }

    private void refreshActiveQuests() {
        MainGame game = MessageDispatcher.getGame();

        Iterator<Map.Entry<String, AbstractQuest>> iterator = activeGoals.entrySet().iterator();

        // Each goal is unregistered and copied into previousGoals before it is removed, which is
        // what the later added and removed diff relies on.
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Log2.log((String) entry.getKey(), entry.getValue());
            MessageDispatcher.unregister((AbstractQuest) entry.getValue());
            previousGoals.put((String) entry.getKey(), (AbstractQuest) entry.getValue());
            iterator.remove();
        }
        if (dailyGoal != null) {
            MessageDispatcher.unregister(dailyGoal);
            dailyGoal = null;
        }
        activeGoals.clear();

        int currentMaxLevel = game.getGameLogic().getCurrentSegment();
        for (QuestGroupData qg : game.saveData.questGroups.values()) {
            // A group is skipped only when it is both outside the current segment's range and not
            // unlocked.
            if(!qg.isInRange(currentMaxLevel) && !qg.isUnlocked(game.gameData))
            {
                continue;
            }
            QuestData qd = qg.getActiveQuest(game.dataSource.getSaveData().questProgressMap);
            // A null active quest, or a null result from QuestFactory, adds no goal for that
            // group.
            if (qd != null) {
                AbstractQuest goal = QuestFactory.create(qd.getType());
                if (goal != null) {
                    goal.start(qd, game.gameData);
                    activeGoals.put(qd.getId(), goal);
                }
            }
        }
        // dailyGoal was cleared above, so the daily goal is chosen again on every refresh.
        updateDailyQuest();
    }

    private void updateDailyQuest() {
        MainGame game = MessageDispatcher.getGame();

        // Daily quests need currentSegment of at least (zoneCap-1)*12+1; with zoneCap 3, that is
        // segment 25.
        if(game.gameData.getMineData().currentSegment < (game.saveData.config.zoneCap-1) * 12 + 1)
        {
            dailyGoal = null;
            return;
        }

        QuestGroupData questGroupData = game.saveData.questGroups.get("daily_quests_list");

        Date d = new Date(com.badlogic.gdx.utils.TimeUtils.millis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Day of month runs from 1 to 31, so day-1 indexes the 31-entry list.
        QuestData dailyQuest = dailyQuests.get(day - 1);
        AbstractQuest goal = QuestFactory.create(dailyQuest.getType());

        // Progress of every other entry in the daily list is set to 0 and saved, even when no goal
        // is created. Entries that share today's quest id keep their progress.
        resetOtherDailyQuests(dailyQuest);

        if (goal == null) {
            dailyGoal = null;
            return;
        }

        // Saved progress at or above the maximum means today's quest is done and no daily goal is
        // kept; missing or lower progress starts the goal.
        if(game.dataSource.getSaveData()
                .questProgressMap.containsKey(dailyQuest.getId())){
            if(game.dataSource.getSaveData()
                    .questProgressMap.get(dailyQuest.getId()) >= dailyQuest.getProgressMax()){
                dailyGoal = null;
            } else{
                goal.start(dailyQuest, game.gameData);
                dailyGoal = goal;
            }
        } else {
            goal.start(dailyQuest, game.gameData);
            dailyGoal = goal;
        }

    }

    private void resetOtherDailyQuests(QuestData dailyQuest) {
        for (int i = 0; i < dailyQuests.size; i++) {
            if (!dailyQuests.get(i).getId().equals(dailyQuest.getId())) {
                MessageDispatcher.getGame().gameData.setQuestProgress(dailyQuests.get(i).getId(), 0);
            }
        }
        MessageDispatcher.getGame().dataSource.save();
    }

    public AbstractQuest getDailyGoal(){
        return dailyGoal;
    }

    /**
     * Compared by quest id, so a goal recreated under an existing id counts as neither removed nor
     * added.
     */
    private ArrayList<AbstractQuest> getRemovedGoals() {
        ArrayList<AbstractQuest> result = new ArrayList<AbstractQuest>();
        for (Map.Entry entry : previousGoals.entrySet()) {
            Log2.log((String) entry.getKey(), entry.getValue());
            if (!activeGoals.containsKey((String) entry.getKey())) {
                result.add((AbstractQuest) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Goals whose id was never in previousGoals, since that map only grows.
     */
    private ArrayList<AbstractQuest> getAddedGoals() {
        ArrayList<AbstractQuest> result = new ArrayList<AbstractQuest>();
        for (Map.Entry entry : activeGoals.entrySet()) {
            Log2.log((String) entry.getKey(), entry.getValue());
            if (!previousGoals.containsKey((String) entry.getKey())) {
                result.add((AbstractQuest) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Only goals whose getProgress is zero or more are registered. checkProgress runs right after
     * registration, so conditions already met in game state are evaluated without waiting for a
     * message.
     */
    private void activateGoals() {

        for (AbstractQuest goal : activeGoals.values()) {
            if (goal.getProgress() >= 0) {
                MessageDispatcher.register(goal);
                goal.checkProgress();

            }
        }

        if(dailyGoal != null)
        {
            if (dailyGoal.getProgress() >= 0) {
                MessageDispatcher.register(dailyGoal);
                dailyGoal.checkProgress();
            }
        }

    }

    @Override
    public void update(float delta) {
        // The threshold is tested before delta is added, so the first day check comes on the
        // update after one full second has accumulated.
        if(elapsed >= 1f)
        {
            elapsed = 0;
            checkDayChange();
        }
        elapsed += delta;
        if (dirty) {
            dirty = false;

            // The diff must follow the rebuild, because getRemovedGoals and getAddedGoals read the
            // maps that refreshActiveQuests has just filled.
            refreshActiveQuests();
            activateGoals();

            ArrayList<AbstractQuest> removed = getRemovedGoals();
            ArrayList<AbstractQuest> added = getAddedGoals();

            QuestListEvent event = new QuestListEvent();
            event.removed = removed;
            event.added = added;
            MessageDispatcher.dispatch("QUEST_LIST_CHANGED", event);

        }

    }

    private void checkDayChange() {

        int tmp = TimeUtils.getDayIndex();
        // A new day rebuilds the goals and refreshes the quests dialog, but it leaves dirty alone
        // and sends no QUEST_LIST_CHANGED.
        if(lastDay != tmp)
        {
            refreshActiveQuests();
            activateGoals();
            MessageDispatcher.getGame().dialogManager.questsDialog.refresh();
        }
        lastDay = tmp;
    }

    @Override
    public String[] getMessages() {
        return new String[]{"QUEST_COMPLETE", "QUEST_REWARD_CLAIMED", "SEGMENT_CLEARED", "LEVEL_CHANGED"};
    }

    @Override
    public void onMessage(String message, Object data) {

        if (message.equals("QUEST_COMPLETE")) {

            // The message body is the quest id; the daily goal is matched only when no active goal
            // has that id.
            AbstractQuest quest = activeGoals.get(data);
            if(quest==null)
            {
                if(dailyGoal != null)
                {
                   if(dailyGoal.getData().getId().equals(data))
                   {
                       quest = dailyGoal;
                   }
                }
            }

            if (quest == null) {
                return;
            }

            // The goal stops receiving messages at once, and the rebuild waits for the next
            // update.
            MessageDispatcher.unregister(quest);
            dirty = true;

            MessageDispatcher.getGame().touchHandler.showNotification(3, quest.getData().getName(), null);
            MessageDispatcher.getGame().getGameScreen().hud.showTextPopup("Quest Complete", 1.6f);
            AnalyticsListener.getInstance().trackEventTwoPairs("QUEST_FINISHED", "QUEST_ID", quest.data.getId(), "SEGMENT_NUM", ""+MessageDispatcher.getGame().getGameLogic().getCurrentSegment());
        }
        if (message.equals("QUEST_REWARD_CLAIMED")) {
            dirty = true;
        }

        if (message.equals("SEGMENT_CLEARED")) {
            dirty = true;
        }

        if (message.equals("LEVEL_CHANGED")) {
            // A level change re-picks only the daily goal, without setting dirty; the new goal is
            // registered and checked right away.
            if (dailyGoal != null) {
                MessageDispatcher.unregister(dailyGoal);
            }
            updateDailyQuest();
            if(dailyGoal!=null)
            {
                MessageDispatcher.register(dailyGoal);
                dailyGoal.checkProgress();
            }
        }

    }

    /**
     * The map itself is returned, so callers see its contents replaced on every rebuild.
     */
    public HashMap<String, AbstractQuest> getActiveGoals() {
        return activeGoals;
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    /**
     * Locks the quest again. Marking dirty makes the next update() rebuild the active goals.
     */
    public void cancelQuest(String id) {
        // Only the unlock map is written here; dataSource.save is not called.
        MessageDispatcher.getGame().dataSource.getSaveData().questUnlockMap.put(id, false);
        dirty = true;
    }
}
