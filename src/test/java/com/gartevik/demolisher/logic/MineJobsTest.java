/*
 * Drives the running desktop game through the mine screen and checks what each player action
 * changes in its data and HUD. The one-time start seeds a save past the tutorial with coins, the
 * mining laser in the first slot and 100 of several materials, then records a chosen set of
 * dispatcher messages into a shared list. Every test shares that one game, and NAME_ASCENDING runs
 * them in name order, so "then…" tests follow all the "the…" ones because an uppercase letter
 * sorts before 'n'. Each test therefore inherits the camera, level and slots its predecessors
 * left, and helpers such as toMine and toSurface first bring the camera to a known mode. Game
 * state is read and changed inside run and call lambdas, while frames and waitUntil let the game
 * advance between steps.
 */
package com.gartevik.demolisher.logic;

import static com.gartevik.demolisher.desktop.DesktopGame.call;
import static com.gartevik.demolisher.desktop.DesktopGame.frames;
import static com.gartevik.demolisher.desktop.DesktopGame.run;
import static com.gartevik.demolisher.desktop.DesktopGame.tap;
import static com.gartevik.demolisher.desktop.DesktopGame.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem.ViewMode;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.ArrayList;
import java.util.List;

/**
 * The mine's jobs from the game screen of a player past the tutorial: navigating, the elevator,
 * the zone selector, mining, bosses, the panel upgrade, spells and the desktop debug keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MineJobsTest {
    /**
     * Each name is put in the first slot and cast in turn by
     * thenEachSpellCastsFromItsSlotAndCoolsDown; "electricity-laser" is the one expected not to
     * send SPELL_COOLDOWN_STARTED.
     */
    private static final String[] SPELLS = {"mining-laser", "disposable-bots", "pumper-bot", "repair-bot",
            "fire-cannon", "ice-cannon", "gold-cannon", "nano-cloud", "miracle-gas", "electric-charge-fall",
            "electric-zap", "green-laser", "electricity-laser", "bomb"};

    /**
     * Set once in start and shared by every test, so state changed by one test carries into the
     * next.
     */
    private static MainGame game;
    /**
     * Filled with the message names that record subscribes to; tests clear it just before the step
     * they check and test only with contains, so order and repeats never matter.
     */
    private static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // The lambda edits the save before the game starts from it.
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.currentLevel = 14;
            save.cash.addCrystals(1000000);
            save.unlockedSpells.add("mining-laser");
            save.spellSlots[0] = "mining-laser";
            // 100 of each listed material; the battery count is read again at the end of the spell
            // test, which expects a zap to have used one.
            for (String material : new String[]{"battery", "emerald-jew", "graphite", "encrypted_hdd", "pc-part-1", "pc-part-2", "pc-part-3", "pc-part-4", "tesla-coil"}) {
                CrystalCounter count = new CrystalCounter();
                count.addCrystals(100);
                save.materials.put(material, count);
            }
        });
        // Only these names reach the messages list; any other dispatched message is ignored.
        DesktopGame.record(messages, "MODE_TARGETED", "BLOCK_DMG", "BLOCK_DESTROYED", "LOOT_DROPPED", "SEGMENT_CLEARED", "SPELL_COOLDOWN_STARTED", "LEVEL_CHANGED", "SPELL_UNLOCKED", "SPELL_UPGRADE_BTN_CLICKED");
    }

    /**
     * Reads the private saveData through DesktopGame.field, turning its checked exception into an
     * AssertionError so save() can sit inside expressions and lambdas.
     */
    private static SaveData save() {
        try {
            return DesktopGame.field(game.gameData, "saveData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts from the HUD root and looks up each name as a child CompositeActor of the previous
     * one, so hudItem("a", "b") is root → a → b; an empty path returns the root itself.
     */
    private static CompositeActor hudItem(String... path) throws Exception {
        return call(() -> {
            CompositeActor item = game.getGameScreen().hud.rootActor;
            for (String name : path) item = item.getItem(name, CompositeActor.class);
            return item;
        });
    }

    /**
     * After the mode switches, 20 more frames pass so the camera and HUD finish settling before
     * the caller taps or reads positions.
     */
    private static void settle(ViewMode mode) throws Exception {
        waitUntil(() -> game.getGameScreen().mapView.getMode() == mode, 20);
        frames(20);
    }

    /**
     * Moves up over 0.1f and waits for CROSSROAD, the mode the surface tests start from.
     */
    private static void toSurface() throws Exception {
        run(() -> game.getGameScreen().mapView.moveToSurface(0.1f));
        settle(ViewMode.CROSSROAD);
    }

    /**
     * Counts as at the mine only once the mode is MINE and the camera has stopped, because callers
     * tap the HUD or read camera y right after.
     */
    private static boolean atMine() {
        return game.getGameScreen().mapView.getMode() == ViewMode.MINE
                && !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving();
    }

    /**
     * Down to the mine's current row. Rows the spells break meanwhile move the camera on within MINE,
     * so the camera is watched every other frame until it rests there; only another mode needs a dive.
     */
    private static void toMine() throws Exception {
        // Lets rows broken by earlier spells start their camera moves before the mode is read.
        frames(10);
        // From the surface the player's own down button is tapped, so the dive goes through the
        // HUD as in play.
        if (call(() -> game.getGameScreen().mapView.getMode()) == ViewMode.CROSSROAD) {
            tap(hudItem("crossroadBottomUI", "goDownBtn"));
        }
        // A 30 s deadline; on timeout the error carries the mode, camera y and current row.
        long end = System.currentTimeMillis() + 30000;
        while (!call(MineJobsTest::atMine)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(call(() -> game.getGameScreen().mapView.getMode() + " at " + game.getCamera().y + " row " + game.getGameLogic().getCurrentRow()));
            run(() -> {
                // moveToGround is called only when the camera is outside MINE and at rest, so a
                // camera already travelling is not sent off again on every pass.
                if (game.getGameScreen().mapView.getMode() != ViewMode.MINE
                        && !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving()) {
                    game.getGameScreen().mapView.moveToGround();
                }
            });
            // Two frames between checks give the camera time to move.
            frames(2);
        }
        // Extra frames after arrival let the HUD of the mine finish showing.
        frames(10);
    }

    /** Waits until the camera has left the mine upwards and come to rest. */
    private static void settleAboveMine() throws Exception {
        // Requires both conditions, since the mode can change while the camera is still gliding.
        waitUntil(() -> game.getGameScreen().mapView.getMode() != ViewMode.MINE
                && !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving(), 20);
        frames(10);
    }

    /**
     * fx and fy are fractions of the actor's size: 0.25f, 0.5f is a quarter of the width from the
     * left, half way up. The point goes local → stage → screen because the input processor takes
     * screen coordinates.
     */
    private static void tapAt(CompositeActor actor, float fx, float fy) throws Exception {
        run(() -> {
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(
                    new com.badlogic.gdx.math.Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
            actor.getStage().stageToScreenCoordinates(point);
            // A down and an up at the same point, with nothing between, is read as a tap.
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /**
     * One drag step at the midpoint between down and up, at the horizontal centre. Screen y grows
     * downward, so height/4 to height*3/4 moves the finger down the screen; with a height of 800
     * that is 200, a drag at 400, then 600.
     */
    private static void swipe(int fromY, int toY) throws Exception {
        run(() -> {
            int x = Gdx.graphics.getWidth() / 2;
            Gdx.input.getInputProcessor().touchDown(x, fromY, 0, 0);
            Gdx.input.getInputProcessor().touchDragged(x, (fromY + toY) / 2, 0);
            Gdx.input.getInputProcessor().touchUp(x, toY, 0, 0);
        });
    }

    @Test
    public void theDownButtonAndSwipesMoveTheCameraBetweenSurfaceAndMine() throws Exception {
        // Starts from the surface so the down button is on screen.
        toSurface();
        tap(hudItem("crossroadBottomUI", "goDownBtn"));
        waitUntil(MineJobsTest::atMine, 20);
        // The mine lies below the origin, so camera y is negative there.
        assertTrue(call(() -> game.getCamera().y) < 0);

        // The swipe counter is read first so exactly one increment can be checked.
        int swipes = save().swipeUsed;
        float mine = call(() -> game.getCamera().y);
        int height = call(() -> Gdx.graphics.getHeight());
        // A downward finger moves the camera up, out of the mine.
        swipe(height / 4, height * 3 / 4);
        settleAboveMine();
        assertTrue(call(() -> game.getCamera().y) > mine);

        // Exactly one more swipe counted for the one gesture.
        assertEquals(swipes + 1, save().swipeUsed);
    }

    @Test
    public void theElevatorRidesFromTheMineToTheSurface() throws Exception {
        toMine();
        int rides = call(() -> save().elevatorUsed);
        // the left half: the building lift, slid out to the right, still covers the panel's right edge
        float mine = call(() -> game.getCamera().y);
        // Taps at a quarter of the width, half way up the "up" button under "distance".
        tapAt(hudItem("distance", "up"), 0.25f, 0.5f);
        settleAboveMine();
        assertTrue(call(() -> game.getCamera().y) > mine);
        // Only growth is required, not an exact count.
        assertTrue(call(() -> save().elevatorUsed) > rides);
    }

    /**
     * Sums every material's count into one total, so any drop of any kind raises it.
     */
    private static int warehouseCount() throws Exception {
        return call(() -> {
            int count = 0;
            for (CrystalCounter counter : game.gameData.getMaterials().values()) count += counter.getCount();
            return count;
        });
    }

    @Test
    public void aTapInTheMineCastsAndRowsBreakIntoLootUntilTheSegmentIsCleared() throws Exception {
        toMine();
        int segment = call(() -> game.getGameLogic().getCurrentSegment());
        // Warehouse total before any mining, compared at the end.
        int materials = warehouseCount();
        messages.clear();
        // Forces the laser into slot 0, whatever earlier tests put there.
        run(() -> save().spellSlots[0] = "mining-laser");
        // A start time of 0 lies far in the past of currentTimeMillis, so any cooldown is over and
        // the spell is ready.
        run(() -> game.gameData.setCooldownStartTime("mining-laser", 0));
        run(() -> { // a tap in the lower mine
            // Stage point (360, 500) converted to screen coordinates before being fed to the input
            // processor.
            com.badlogic.gdx.math.Vector2 point = game.stage.stageToScreenCoordinates(new com.badlogic.gdx.math.Vector2(360, 500));
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
        frames(30);
        // The tap must have cast the slot's spell and hit a block.
        assertTrue(messages.contains("SPELL_COOLDOWN_STARTED"));
        assertTrue(messages.contains("BLOCK_DMG"));

        // the rest of the rows take the damage spells do, a row's health at a time
        for (int i = 0; i < 20 && call(() -> game.getGameLogic().getCurrentSegment()) == segment; i++) {
            run(() -> {
                MineLogic mine = game.getGameLogic();
                mine.damageRowCentered(mine.getRowHealth(mine.getCurrentRow()).obtain().multiplyScalar(3), 0, 0);
            });
            frames(5);
        }
        // The segment count must reach exactly one past where it started.
        waitUntil(() -> game.getGameLogic().getCurrentSegment() == segment + 1, 10);
        assertTrue(messages.contains("BLOCK_DESTROYED"));
        assertTrue(messages.contains("LOOT_DROPPED"));
        assertTrue(messages.contains("SEGMENT_CLEARED"));
        // One more pass through waitUntil before the warehouse total is compared.
        waitUntil(() -> true, 1);
        assertTrue(warehouseCount() > materials);
    }

    @Test
    public void thenEachSpellCastsFromItsSlotAndCoolsDown() throws Exception {
        // Set first, before toMine.
        run(() -> save().currentLevel = 0); // weak hits: rows break slowly and the camera stays put
        toMine();
        int batteries = call(() -> game.gameData.getMaterialAmount("battery"));
        for (String spell : SPELLS) {
            run(() -> {
                // Unlocked only if needed, so an earlier unlock is not repeated.
                if (!game.gameData.isSpellUnlocked(spell)) game.gameData.unlockSpell(spell);
                game.gameData.setSlotSpell(0, spell);
                // Ready to cast, as in the laser test.
                game.gameData.setCooldownStartTime(spell, 0);
                // Redraws the bar so slot1 shows the spell just set.
                game.getGameScreen().hud.spellBar.refresh();
            });
            // The previous spell may have moved the camera, so the mine is reached again before
            // each tap.
            toMine();
            messages.clear();
            // "slot1" is the HUD name of slot index 0.
            tap(hudItem("spelCP", "innerContent", "slot1"));
            long started = call(() -> game.gameData.getCooldownStartTime(spell));
            // Every spell, the electricity laser too, must have had its cooldown start time
            // written within the last 5000 ms.
            assertTrue(spell, System.currentTimeMillis() - started < 5000);
            // the laser runs on the city's spare electricity, which this player has none of
            assertEquals(spell, !spell.equals("electricity-laser"), messages.contains("SPELL_COOLDOWN_STARTED"));

            frames(20);
            // on a busy machine those frames can outlast the laser's 3 s: its cooldown starts again just before the tap
            long cooling = System.currentTimeMillis();
            // Cooldown restarted at a known time just before the second tap.
            run(() -> game.gameData.setCooldownStartTime(spell, cooling));
            tap(hudItem("spelCP", "innerContent", "slot1"));
            // A second cast would write a new start time, so an unchanged value shows the tap was
            // refused while cooling.
            assertEquals(spell + " cools down", cooling, (long) call(() -> game.gameData.getCooldownStartTime(spell)));
            // Lets the spell's effects play out before the next one.
            frames(40);
        }
        // Over all casts at least one battery was spent.
        assertTrue("a zap costs a battery", call(() -> game.gameData.getMaterialAmount("battery")) < batteries);
    }

    @Test
    public void thePanelUpgradesForItsPriceAndIsRefusedWithoutMoney() throws Exception {
        toMine();
        // Level and coins before the upgrade.
        int level = call(() -> game.gameData.getCurrentLevel());
        int cash = call(() -> game.gameData.getCash().getCount());
        messages.clear();
        // The panel's upgrade button must dispatch SPELL_UPGRADE_BTN_CLICKED and open the coin
        // dialog.
        tap(hudItem("spelCP", "innerContent", "upgradeBtn"));
        assertTrue(messages.contains("SPELL_UPGRADE_BTN_CLICKED"));
        frames(30);
        assertTrue(call(() -> game.dialogManager.simpleUpgradeDialog.shown));
        // The dialog's own upgrade button, reused for every tap below.
        CompositeActor upgrade = call(() -> game.dialogManager.simpleUpgradeDialog.getActor().getItem("upgradeBtn", CompositeActor.class));
        tap(upgrade);
        // One tap raises the level by exactly one.
        assertEquals(level + 1, (int) call(() -> game.gameData.getCurrentLevel()));
        assertTrue(messages.contains("LEVEL_CHANGED"));
        // The settings menu shows the stored level plus one, so after the upgrade it reads level +
        // 2.
        assertEquals("the menu's level follows", MessageDispatcher.localize("$O2D_LBL_LVL", level + 2),
                call(() -> DesktopGame.<com.badlogic.gdx.scenes.scene2d.ui.Label>field(game.getGameScreen().hud.settingsMenu, "levelLabel").getText().toString()));
        // Some coins were paid; only the decrease is checked, not the price.
        assertTrue(call(() -> game.gameData.getCash().getCount()) < cash);

        // Adding the negative of the count brings the coins to zero.
        run(() -> game.gameData.addCash(-game.gameData.getCash().getCount()));
        frames(5);
        tap(upgrade);
        // Without coins the tap changes nothing.
        assertEquals(level + 1, (int) call(() -> game.gameData.getCurrentLevel()));
        // The coins are put back and the dialog closed so the next steps start clean.
        run(() -> game.gameData.addCash(cash));
        run(() -> game.dialogManager.simpleUpgradeDialog.close());
        frames(30);

        // the coin level-up to the eve of a milestone (an entry in json/game_data.xml's levels) gives
        // way to the milestone's dialog, which takes only the materials it shows
        run(() -> save().currentLevel = 16);
        // From level 16 one coin upgrade reaches 17, the eve of a milestone.
        tap(hudItem("spelCP", "innerContent", "upgradeBtn"));
        frames(30);
        tap(upgrade);
        // a quick second tap lands on the closing coin dialog, which takes it no more
        tap(upgrade);
        frames(30);
        // Only one level was gained, so the second tap did not upgrade again.
        assertEquals(17, (int) call(() -> game.gameData.getCurrentLevel()));
        // The milestone dialog has replaced the coin dialog.
        assertTrue(call(() -> game.dialogManager.panelUpgradeDialog.shown && !game.dialogManager.simpleUpgradeDialog.shown));
        int before = call(() -> game.gameData.getCash().getCount());
        // With no iron or copper bars the upgrade is refused: level and coins stay as they were.
        tap(game.dialogManager.panelUpgradeDialog.upgradeBtn);
        frames(30);
        assertEquals("too few materials", 17, (int) call(() -> game.gameData.getCurrentLevel()));
        assertEquals(before, (int) call(() -> game.gameData.getCash().getCount()));
        run(() -> {
            // Enough materials are given right before the labels are read.
            game.gameData.addMaterial("iron", 100);
            game.gameData.addMaterial("copper-bar", 20);
        });
        int iron = call(() -> game.gameData.getMaterialAmount("iron"));
        int bars = call(() -> game.gameData.getMaterialAmount("copper-bar"));
        CompositeActor widget = call(() -> game.dialogManager.panelUpgradeDialog.getActor().getItem("priceAndAvailableWidget", CompositeActor.class));
        String shown = call(() -> widget.<com.badlogic.gdx.scenes.scene2d.ui.Label>getItem("lblPrice0").getText() + " "
                + widget.<com.badlogic.gdx.scenes.scene2d.ui.Label>getItem("lblPrice1").getText());
        // Both price labels must read as met, 100/100 and 20/20, matching the amounts taken below.
        assertTrue(shown, shown.contains("100/100") && shown.contains("20/20"));
        // Spell points before the milestone, which must grant one.
        int points = save().spellPoints;
        tap(game.dialogManager.panelUpgradeDialog.upgradeBtn);
        frames(30);
        assertEquals(18, (int) call(() -> game.gameData.getCurrentLevel()));
        assertEquals(points + 1, save().spellPoints);
        // Exactly the shown price goes: 100 iron and 20 copper bars, while the coins stay
        // untouched.
        assertEquals(iron - 100, (int) call(() -> game.gameData.getMaterialAmount("iron")));
        assertEquals(bars - 20, (int) call(() -> game.gameData.getMaterialAmount("copper-bar")));
        assertEquals(before, (int) call(() -> game.gameData.getCash().getCount()));
    }

    @Test
    public void aSpellIsUnlockedWithPointsAndSetInASlot() throws Exception {
        toMine();
        run(() -> {
            // Five points, so the single unlock can be checked as 5 → 4.
            save().spellPoints = 5;
            // The spell is removed from the unlocked list so its unlock button is live.
            save().unlockedSpells.removeValue("disposable-bots", false);
            // Slots 1 to 3 are emptied so the unlocked spell lands in one of them and the last
            // stays empty for the drag.
            for (int i = 1; i < 4; i++) game.gameData.setSlotSpell(i, null);
        });
        tap(hudItem("spelCP", "innerContent", "spellsDialogBtn"));
        frames(30);
        assertTrue(call(() -> game.dialogManager.spellUpgradeDialog.shown));
        CompositeActor unlock = call(() -> {
            com.badlogic.gdx.scenes.scene2d.ui.Table table = DesktopGame.field(game.dialogManager.spellUpgradeDialog, "spellTable");
            // The table's rows are taken to follow spellNames, so its index picks the row.
            int index = game.saveData.spellNames.indexOf("disposable-bots", false);
            return ((CompositeActor) table.getChildren().get(index)).getItem("unlockBtn", CompositeActor.class);
        });
        run(() -> { // the player scrolls the list to the row
            try {
                com.badlogic.gdx.scenes.scene2d.ui.ScrollPane pane = DesktopGame.field(game.dialogManager.spellUpgradeDialog, "spellScrollPane");
                com.badlogic.gdx.scenes.scene2d.Actor row = unlock.getParent();
                // updateVisualScroll jumps straight to the target instead of animating there, so
                // the button is on screen for the next touch.
                pane.scrollTo(row.getX(), row.getY(), row.getWidth(), row.getHeight());
                pane.updateVisualScroll();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        frames(5);
        run(() -> { // pressed, then released off the button
            // Released 300 px away from the press point, which must not count as a click.
            com.badlogic.gdx.math.Vector2 point = unlock.localToScreenCoordinates(new com.badlogic.gdx.math.Vector2(unlock.getWidth() / 2, unlock.getHeight() / 2));
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y + 300, 0, 0);
        });
        frames(5);
        // The slipped press left the spell locked.
        assertFalse(call(() -> game.gameData.isSpellUnlocked("disposable-bots")));
        messages.clear();
        tap(unlock);
        assertTrue(call(() -> game.gameData.isSpellUnlocked("disposable-bots")));
        // One point spent: 5 → 4.
        assertEquals(4, save().spellPoints);
        assertTrue(messages.contains("SPELL_UNLOCKED"));
        int slot = call(() -> game.gameData.getSpellSlotIndex("disposable-bots"));
        // It was placed in one of slots 0 to 2.
        assertTrue(slot >= 0 && slot < 3);
        run(() -> game.dialogManager.spellUpgradeDialog.close());
        frames(30);

        // a long press on its slot, then a drag onto the glow round the last slot, which is empty: the two swap
        waitUntil(MineJobsTest::atMine, 10);
        frames(20);
        // Slot actors are named from 1, so index 0 is "slot1".
        CompositeActor from = hudItem("spelCP", "innerContent", "slot" + (slot + 1));
        com.badlogic.gdx.scenes.scene2d.Actor to = hudItem("spelCP", "innerContent").getItem("slothighlight_3");
        com.badlogic.gdx.math.Vector2 a = call(() -> from.localToScreenCoordinates(new com.badlogic.gdx.math.Vector2(from.getWidth() / 2, from.getHeight() / 2)));
        // The drop point is 5 px below the top of the glow's area.
        com.badlogic.gdx.math.Vector2 b = call(() -> to.localToScreenCoordinates(new com.badlogic.gdx.math.Vector2(to.getWidth() / 2, to.getHeight() - 5)));
        run(() -> Gdx.input.getInputProcessor().touchDown((int) a.x, (int) a.y, 0, 0));
        waitUntil(() -> { // the long press starts the drag
            try {
                return DesktopGame.<Boolean>field(game.getGameScreen().hud.spellBar, "dragActive");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5);
        // Four moves at a quarter, half, three quarters and all the way; from x 100 to 300 the
        // finger passes 150, 200, 250 and 300.
        for (int i = 1; i <= 4; i++) {
            float f = i / 4f;
            run(() -> Gdx.input.getInputProcessor().touchDragged((int) (a.x + (b.x - a.x) * f), (int) (a.y + (b.y - a.y) * f), 0));
            frames(2);
        }
        Thread.sleep(300); // DragAndDrop takes a drop only from a drag that lasted its dragTime (250 ms)
        run(() -> Gdx.input.getInputProcessor().touchDragged((int) b.x, (int) b.y, 0));
        run(() -> Gdx.input.getInputProcessor().touchUp((int) b.x, (int) b.y, 0, 0));
        frames(5);
        // The spell now sits in slot index 3 and its old slot is empty.
        assertEquals("disposable-bots", call(() -> game.gameData.getSpellSlot(3)));
        assertEquals(null, call(() -> game.gameData.getSpellSlot(slot)));
    }

    /**
     * A press and release of the key in one game-thread step.
     */
    private static void key(int keycode) throws Exception {
        run(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
    }

    @Test
    public void theDesktopDebugKeysChangeWhatTheySay() throws Exception {
        int cash = call(() -> game.gameData.getCash().getCount());
        int level = call(() -> game.gameData.getCurrentLevel());
        // G adds 100000000 coins.
        key(Input.Keys.G);
        assertEquals(cash + 100000000, (int) call(() -> game.gameData.getCash().getCount()));
        // P raises the level by one.
        key(Input.Keys.P);
        assertEquals(level + 1, (int) call(() -> game.gameData.getCurrentLevel()));
        // These keys are only pressed; the test then checks nothing about them beyond no
        // exception.
        key(Input.Keys.K);
        key(Input.Keys.U);
        key(Input.Keys.Q);
        key(Input.Keys.R);
        key(Input.Keys.F);
        key(Input.Keys.A);
        key(Input.Keys.T);
        key(Input.Keys.L);
        frames(30);
        // Takes back the coins G gave, so later tests see the earlier balance.
        run(() -> game.gameData.addCash(-100000000));
    }

    @Test
    public void aNumberGrownPastTheLastSuffixIsShownInIt() {
        // Multiplied past 999, the number keeps the last suffix and grows its digits: 999 D × 1000
        // reads 999000 D.
        assertEquals("999000 D", new BigNumber("999 D").multiplyScalar(1000).toString());
    }

    @Test
    public void theZoneSelectorScrollsToAZone() throws Exception {
        toMine();
        int segment = call(() -> game.getGameLogic().getCurrentSegment());
        // Segment 30 is set directly; the original is restored at the end.
        run(() -> game.gameData.getMineData().currentSegment = 30);
        CompositeActor up = hudItem("zoneIndicator", "navigator", "up");
        // The indicator script hears the mine message so its navigator follows the new segment.
        run(() -> game.getGameScreen().hud.zoneIndicatorScript.onMessage("MOOVE_TO_MINE", null));
        tap(up);
        frames(30);
        // Arrival is a camera y within 1 of MineLogic.getRowY(12).
        waitUntil(() -> Math.abs(game.getCamera().y - MineLogic.getRowY(12)) < 1, 10);
        // Restores the segment, and toSurface leaves the camera where the next test expects it.
        run(() -> game.gameData.getMineData().currentSegment = segment);
        toSurface();
    }

    @Test
    public void theZoneSelectorGoesDownToTheNextZone() throws Exception {
        toMine();
        int segment = call(() -> game.getGameLogic().getCurrentSegment());
        // Segment 36, announced to the indicator through GAME_STARTED.
        run(() -> game.gameData.getMineData().currentSegment = 36);
        run(() -> game.getGameScreen().hud.zoneIndicatorScript.onMessage("GAME_STARTED", null));
        tap(hudItem("zoneIndicator", "navigator", "down"));
        waitUntil(() -> Math.abs(game.getCamera().y - MineLogic.getRowY(12)) < 1, 10);
        run(() -> game.gameData.getMineData().currentSegment = segment);
        toSurface();
    }

    /** The share of its health the current row has left. */
    private static float bossHealth() {
        // Divides the current row's getRowDamage value by its getRowHealth and reads the quotient
        // as a plain float through withExponent(0).getMantissa().
        MineLogic mine = game.getGameLogic();
        return mine.getRowDamage(mine.getCurrentRow()).obtain().divide(mine.getRowHealth(mine.getCurrentRow())).withExponent(0).getMantissa();
    }

    @Test
    public void thenTheBossOfEachZoneRunsItsScriptAndDies() throws Exception {
        // Indexed by zone: the expected class name of the logic running each zone's boss.
        String[] scripts = {"CoalBossLogic", "BossCoalIntro", "ShieldBossLogic", "AmberBossLogic", "GoldBossTalk",
                "BossStub", "BossCoalSpells", "BossGeigerCounter"};
        toMine();
        for (int zone = 0; zone < scripts.length; zone++) {
            // The zone's twelfth segment, zone * 12 + 11, is where its boss is expected: zone 0 →
            // 11, zone 4 → 59.
            int z = zone, segment = zone * 12 + 11;
            run(() -> {
                MineLogic mine = game.getGameLogic();
                game.gameData.getMineData().currentSegment = segment;
                // Nine rows per segment, starting at segment * 9: the first eight take their row's
                // health, the ninth zero.
                for (int i = 0; i < 9; i++) {
                    game.gameData.getMineData().currDmgMap[i].copyFrom(i < 8 ? mine.getRowHealth(segment * 9 + i) : BigNumber.ZERO);
                }
            });
            key(Input.Keys.K); // the debug key that restarts the mine on its current row
            frames(10);
            // The logic now running must be the expected script.
            assertEquals(scripts[zone], call(() -> game.getGameLogic().getCurrentLogic().getClass().getSimpleName()));
            // The logic's skeletonData2 must carry the spine name the zone's config gives for its
            // main boss.
            com.esotericsoftware.spine.SkeletonData spine = DesktopGame.field(call(() -> game.getGameLogic().getCurrentLogic()), "skeletonData2");
            assertEquals(call(() -> game.saveData.config.zones.get(z).getMainBossSpineName()), spine.getName());
            if (zone == 4) { // the gold king, hit down to a tenth, transforms and heals back up, and taunts
                run(() -> game.getGameScreen().mapView.moveToMineLevel());
                waitUntil(MineJobsTest::atMine, 20);
                key(Input.Keys.K); // its speech starts where the camera is at the mine
                frames(10);
                run(() -> {
                    MineLogic mine = game.getGameLogic();
                    // Takes away nine tenths of the row's health in one hit.
                    mine.damageRowCentered(mine.getRowHealth(mine.getCurrentRow()).obtain().multiplyScalar(0.9f), 0, 0);
                });
                assertTrue(call(MineJobsTest::bossHealth) < 0.2f);
                waitUntil(() -> bossHealth() > 0.5f, 10);
                com.badlogic.gdx.scenes.scene2d.ui.Label phrase = hudItem("phraseBubble").getItem("lbl");
                waitUntil(() -> phrase.getText().toString().equals(MessageDispatcher.localize("$GOLD_BOSS_PHRASE_1")), 10);
            }
            messages.clear();
            // Up to 40 hits of three times a row's health, ten frames apart, stopping once the
            // segment moves on.
            for (int i = 0; i < 40 && call(() -> game.getGameLogic().getCurrentSegment()) == segment; i++) {
                run(() -> {
                    MineLogic mine = game.getGameLogic();
                    mine.damageRowCentered(mine.getRowHealth(mine.getCurrentRow()).obtain().multiplyScalar(3), 0, 0);
                });
                frames(10);
            }
            // The boss's segment gives way to the next one.
            assertEquals("the boss of zone " + zone + " dies", segment + 1, (int) call(() -> game.getGameLogic().getCurrentSegment()));
            assertTrue(messages.contains("SEGMENT_CLEARED"));
            if (zone == 0) { // triggers.xml: the first zone cleared unlocks the guild, once
                assertTrue(call(() -> game.gameData.isFeatureUnlocked("guild")));
                assertTrue(call(() -> game.gameData.isTriggerCalled("story_zone_one_cleared")));
            }
        }
    }

    @Test
    public void eachZoneDropsItsOwnMaterialsWithProbabilitiesThatSumToOne() throws Exception {
        for (int zone = 0; zone < 8; zone++) {
            int z = zone;
            // Probabilities of the zone's first segment, z * 12.
            java.util.HashMap<String, Float> probabilities = call(() -> game.getGameLogic().getMaterialProbabilities(z, z * 12));
            float sum = 0;
            for (float p : probabilities.values()) sum += p;
            // The shares must add to 1 within 0.01.
            assertEquals("zone " + zone, 1f, sum, 0.01f);
            String main = call(() -> game.saveData.config.zones.get(z).getMainMaterialName());
            // The zone's main material is among its drops.
            assertTrue("zone " + zone + " drops " + main, probabilities.containsKey(main));
            // A roll of 20 drops from that table.
            com.gartevik.demolisher.data.LootCollection loot = call(() -> game.getGameLogic().rollMaterials(probabilities, 20));
            int count = 0;
            for (String name : loot.drops.keySet()) {
                // Every rolled name comes from the table, and the amounts total exactly 20.
                assertTrue(probabilities.containsKey(name));
                count += loot.drops.get(name).amount;
            }
            assertEquals(20, count);
        }
    }
}
