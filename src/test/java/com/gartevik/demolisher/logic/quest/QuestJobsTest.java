/*
 * Runs one desktop game from a save seeded in start() and checks quest behaviour end to end
 * through the game's quest manager, dialogs, log and message dispatcher. The game and the list of
 * recorded messages are static: start() builds them once, stop() resets the desktop game after all
 * tests, and every test sees the quest, log and crystal changes that earlier tests left behind.
 * Game-side calls go through DesktopGame.run or call, and timed UI effects are awaited with
 * waitUntil or frames before the test asserts on them.
 */
package com.gartevik.demolisher.logic.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.QuestItemScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.LogData;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.data.vo.quests.QuestGroupData;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialMessageStack;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Quests, the daily quest, the log and the toasts on the desktop start, for a player in segment 14
 * whose first quest chain (unlocked past its segments) is half done.
 */
public class QuestJobsTest {
    private static MainGame game;
    /**
     * Filled by the DesktopGame.record call in start() and never cleared, so a contains check in
     * one test can also match a message sent during an earlier test.
     */
    private static final List<String> sent = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("demolisher.host", "127.0.0.1");
        // The save is seeded with segment 14 and first_steps unlocked, with q_clear_rows at 1 and
        // q_gain_coal at 18, so later tests can count from known values; the two tapes are the
        // entries the log's third tab is expected to list.
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.mineData.currentSegment = 14;
            save.questUnlockMap.put("first_steps", true);
            save.questProgressMap.put("q_clear_rows", 1);
            save.questProgressMap.put("q_gain_coal", 18);
            save.foundTapes.add("tape_arrival");
            save.foundTapes.add("tape_trailer");
        });
        // Only these four message names are recorded, and the assertions below check for these
        // names alone.
        DesktopGame.record(sent, "QUEST_COMPLETE", "QUEST_REWARD_CLAIMED", "QUEST_DIALOG_OPENED", "QUEST_LIST_CHANGED");
    }

    @AfterClass
    public static void stop() throws Exception {
        DesktopGame.reset();
    }

    /**
     * Finds the row whose first script's quest id matches, and returns null when the dialog list
     * has no such row. Each child is cast to CompositeActor and its first script to
     * QuestItemScript, so a child of another shape fails the cast.
     */
    private static CompositeActor questItem(String id) throws Exception {
        TutorialMessageStack list = DesktopGame.field(game.dialogManager.questsDialog, "questList");
        SnapshotArray<Actor> items = list.getChildren();
        for (Actor item : items) {
            QuestItemScript script = (QuestItemScript) ((CompositeActor) item).getScripts().get(0);
            if (script.getQuest().getData().getId().equals(id)) return (CompositeActor) item;
        }
        return null;
    }

    @Test
    public void questProgressRisesWithPlayCompletesAndPaysItsCrystalsOnce() throws Exception {
        DesktopGame.waitUntil(() -> game.questManager.getActiveGoals().containsKey("q_gain_coal"), 10);
        int crystals = DesktopGame.call(() -> game.gameData.getCrystals());

        // 18 seeded plus 1 gives the asserted 19; the next 3 must complete the goal, and the saved
        // JSON is later expected to hold 20 for it, not 22.
        DesktopGame.run(() -> game.gameData.addMaterial("coal", 1));
        assertEquals(19, game.gameData.getQuestProgress("q_gain_coal"));
        DesktopGame.run(() -> game.gameData.addMaterial("coal", 3));
        assertTrue(game.questManager.getActiveGoals().get("q_gain_coal").isCompleted());
        assertTrue(sent.contains("QUEST_COMPLETE"));
        DesktopGame.frames(3);
        // After three frames the finished goal is still active, because it only leaves the goals
        // once its reward is claimed.
        assertTrue("a completed quest waits for its claim", game.questManager.getActiveGoals().containsKey("q_gain_coal"));
        assertTrue(sent.contains("QUEST_LIST_CHANGED"));
        String name = game.saveData.quests.get("q_gain_coal").getName();
        assertTrue("the toast is logged", game.gameData.getQuickNotificationLog().peek().getText().contains(name));

        DesktopGame.tap(game.getGameScreen().hud.rootActor.getItem("questBtn"));
        assertTrue(game.dialogManager.questsDialog.shown);
        assertTrue(sent.contains("QUEST_DIALOG_OPENED"));
        CompositeActor item = questItem("q_gain_coal");
        assertNotNull(item);
        Actor claim = item.getItem("claimBtn");
        assertTrue(claim.isVisible());
        // The row must finish its actions, and the test then sleeps half a second, before the tap
        // so that it reaches the claim button after the row has settled.
        DesktopGame.waitUntil(() -> item.getActions().size == 0, 5);
        Thread.sleep(500);
        DesktopGame.tap(claim);
        assertTrue(sent.contains("QUEST_REWARD_CLAIMED"));
        // Claiming this quest is expected to pay exactly 2 crystals.
        assertEquals(crystals + 2, (int) DesktopGame.call(() -> game.gameData.getCrystals()));
        CompositeActor again = questItem("q_gain_coal");
        // If the row is still listed, a second tap on its claim button must leave the balance at
        // crystals + 2.
        if (again != null) DesktopGame.tap(again.getItem("claimBtn"));
        assertEquals("paid once", crystals + 2, (int) DesktopGame.call(() -> game.gameData.getCrystals()));
        DesktopGame.run(() -> game.dialogManager.questsDialog.close());

        // After the claim and the close, the next quest of the chain, q_build_mining, is expected
        // to become active and q_gain_coal to leave the goals.
        DesktopGame.waitUntil(() -> game.questManager.getActiveGoals().containsKey("q_build_mining"), 5);
        assertFalse(game.questManager.getActiveGoals().containsKey("q_gain_coal"));
        assertTrue(DesktopGame.call(() -> game.dataSource.toJson()).contains("q_gain_coal:20"));

        // Cancelled, the chain past its segments leaves the goals; unlocked again, it is back.
        DesktopGame.run(() -> game.questManager.cancelQuest("first_steps"));
        DesktopGame.waitUntil(() -> !game.questManager.getActiveGoals().containsKey("q_build_mining"), 5);
        DesktopGame.run(() -> game.questManager.unlock("first_steps"));
        assertTrue(DesktopGame.call(() -> game.questManager.getActiveGoals().containsKey("q_build_mining")));
    }

    @Test
    public void everyQuestTypeInTheDataHasItsGoalAndCountingGoalsRiseWithTheirMessages() throws Exception {
        java.util.Set<String> types = new java.util.HashSet<>();
        for (QuestData quest : game.saveData.quests.values()) {
            assertNotNull(quest.getType(), QuestFactory.create(quest.getType()));
            types.add(quest.getType());
        }
        // The factory must return a goal for each type found in the data, and the data must hold
        // exactly 16 distinct types.
        assertEquals("quests of every type the factory has", 16, types.size());
        QuestGroupData builder = game.saveData.questGroups.get("builder");
        // Index 4 of the builder group is used as the cash-counting quest; the goal is registered
        // only for these calls and is unregistered at the end, so its counting stops there.
        QuestData coins = builder.getQuests().get(4);
        DesktopGame.run(() -> {
            AbstractQuest goal = QuestFactory.create(coins.getType());
            goal.start(coins, game.gameData);
            MessageDispatcher.register(goal);
            game.gameData.addCash(1200);
            game.gameData.addCash(-500);
            MessageDispatcher.unregister(goal);
        });
        // Adding 1200 and then -500 leaves the progress at 1200, because the spend is not
        // subtracted.
        assertEquals("only gains count", 1200, game.gameData.getQuestProgress(coins.getId()));

        QuestData sell = game.saveData.quests.get("q_sell_coal");
        DesktopGame.run(() -> {
            AbstractQuest goal = QuestFactory.create(sell.getType());
            goal.start(sell, game.gameData);
            MessageDispatcher.register(goal);
            MessageDispatcher.dispatch("ITEM_SOLD", "resource", "coal", "count", 3);
            MessageDispatcher.dispatch("ITEM_SOLD", "resource", "copper", "count", 5);
            MessageDispatcher.unregister(goal);
        });
        // Of the two sales, 3 coal and 5 copper, only the 3 coal are counted for q_sell_coal.
        assertEquals("only its resource counts", 3, game.gameData.getQuestProgress(sell.getId()));
    }

    @Test
    public void theDailyQuestKeepsTodaysProgressAndTheDayChangeZeroesTheOthers() throws Exception {
        AbstractQuest daily = game.questManager.getDailyGoal();
        assertNotNull("segment 14 has the daily quest", daily);
        assertEquals("daily_quests_list", daily.getData().getGroupId());
        // Picks whichever of daily_sell and daily_claim is not today's quest, so one id keeps its
        // progress and the other is expected to be reset.
        String other = daily.getData().getId().equals("daily_sell") ? "daily_claim" : "daily_sell";
        DesktopGame.run(() -> {
            game.gameData.setQuestProgress(daily.getData().getId(), 1);
            game.gameData.setQuestProgress(other, 2);
        });
        changeDay();
        // Today's quest keeps its 1 and the other drops from 2 to 0; a daily goal must still exist
        // after the change.
        DesktopGame.waitUntil(() -> game.gameData.getQuestProgress(other) == 0, 5);
        assertEquals(1, game.gameData.getQuestProgress(daily.getData().getId()));
        assertNotNull(game.questManager.getDailyGoal());
    }

    /** The quest manager sees another calendar day on its next update. */
    private static void changeDay() throws Exception {
        DesktopGame.run(() -> {
            try {
                // lastDay is private to QuestManager, so reflection sets it to -1. Any reflection
                // failure is rethrown as an AssertionError, which makes the test fail and keeps
                // the cause.
                java.lang.reflect.Field lastDay = QuestManager.class.getDeclaredField("lastDay");
                lastDay.setAccessible(true);
                lastDay.setInt(game.questManager, -1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theQuestsKeepCountingAfterADayChange() throws Exception {
        AbstractQuest before = game.questManager.getActiveGoals().get("q_expedition_item");
        assertNotNull("segment 14 has the explorer quest", before);
        changeDay();
        // The goal object is compared by identity, so the wait ends once the day change has put a
        // new goal object under the same id, and adding the item must then complete that new goal.
        DesktopGame.waitUntil(() -> game.questManager.getActiveGoals().get("q_expedition_item") != before, 5);
        DesktopGame.run(() -> game.gameData.addExplorable("old_radio"));
        assertTrue(game.questManager.getActiveGoals().get("q_expedition_item").isCompleted());
        DesktopGame.frames(3);
    }

    @Test
    public void theLogListsNotificationsHelperLinesAndTapesAndAVideoTapeOpensItsLink() throws Exception {
        final List<String> opened = new ArrayList<>();
        com.d.a_2 tracker = game.tracker;
        // The tracker is swapped for one that records each url passed to openUrl, and the finally
        // block puts the original back so the other tests keep it.
        game.tracker = new com.d.a_2() {
            public void openUrl(String url) {
                opened.add(url);
            }

            public void openMarket() {
            }

            public void rateApp() {
            }
        };
        try {
            DesktopGame.run(() -> {
                game.touchHandler.showNotification(3, "Test quest", null);
                game.gameData.addHelperLog("helper line");
            });
            DesktopGame.run(() -> game.dialogManager.logDialog.open());
            com.badlogic.gdx.scenes.scene2d.ui.Table table = DesktopGame.field(game.dialogManager.logDialog, "logTable");
            // The first tab shows notifications, so the toast sent just before must be the first
            // row.
            assertTrue(table.getChildren().size >= 1);
            Label first = ((CompositeActor) table.getChildren().get(0)).getItem("text", Label.class);
            assertTrue(first.getText().toString(), first.getText().toString().contains("Test quest"));

            CompositeActor tabs = DesktopGame.field(game.dialogManager.logDialog, "tabs");
            Thread.sleep(500);
            // The second tab lists helper lines with the newest first; the half-second sleep lets
            // the dialog settle before the tab tap.
            DesktopGame.tap(tabs.getItem("tab1"));
            assertEquals("newest first", "helper line", ((CompositeActor) table.getChildren().get(0)).getItem("text", Label.class).getText().toString());

            DesktopGame.tap(tabs.getItem("tab2"));
            // The third tab holds the two seeded tapes; the second row's button must open the
            // expected link through the recording tracker.
            assertEquals(2, table.getChildren().size);
            CompositeActor video = (CompositeActor) table.getChildren().get(1);
            DesktopGame.tap(video.getItem("btn"));
            assertEquals("https://studio.example/miner-game/", opened.get(0));
            DesktopGame.run(() -> game.dialogManager.logDialog.close());
        } finally {
            game.tracker = tracker;
        }
    }

    @Test
    public void aToastSlidesInToTheMiddleAndOutAgain() throws Exception {
        CompositeActor container = (CompositeActor) game.stage.currentActor.getItem("quickNotificationContainer");
        DesktopGame.run(() -> game.touchHandler.showNotification(3, "Slide", null));
        Actor box = container.getChildren().peek();
        // The toast begins at or beyond the stage's width and must pass the middle within 5
        // seconds. After it is removed from its parent, its x must be below 0, so it leaves across
        // the left edge.
        assertTrue("starts past the right edge", box.getX() >= game.stage.getWidth());
        DesktopGame.waitUntil(() -> box.getX() < game.stage.getWidth() / 2, 5);
        DesktopGame.waitUntil(() -> box.getParent() == null, 10);
        assertTrue(box.getX() < 0);
    }

    @Test
    public void theLogKeepsOnlyTheNewestEntries() throws Exception {
        DesktopGame.run(() -> {
            for (int i = 0; i < LogData.MAX_LOG_COUNT + 5; i++) game.gameData.addHelperLog("line " + i);
        });
        assertEquals(LogData.MAX_LOG_COUNT, game.gameData.getHelperLog().size);
        assertEquals("line " + (LogData.MAX_LOG_COUNT + 4), game.gameData.getHelperLog().peek().text);
        assertEquals("line 5", game.gameData.getHelperLog().first().text);
    }
}
