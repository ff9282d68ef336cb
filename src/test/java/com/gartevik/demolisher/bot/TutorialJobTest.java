/*
 * End-to-end test on a real game started by DesktopGame: it waits out the intro, then plays the
 * tutorial from START to its end by tapping real HUD and dialog actors and swiping. After each
 * stage it checks the tutorial step stored in game data. Reads of game state go through call and
 * actions through run or tap, each followed by frames or waitUntil so the game can process them.
 * Messages named in record are collected into the shared messages list, which the mining loop
 * clears before each tap.
 */
package com.gartevik.demolisher.bot;

import static com.gartevik.demolisher.desktop.DesktopGame.call;
import static com.gartevik.demolisher.desktop.DesktopGame.field;
import static com.gartevik.demolisher.desktop.DesktopGame.frames;
import static com.gartevik.demolisher.desktop.DesktopGame.run;
import static com.gartevik.demolisher.desktop.DesktopGame.tap;
import static com.gartevik.demolisher.desktop.DesktopGame.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.MainHud;
import com.gartevik.demolisher.actorscripts.TutorialHelperScript;
import com.gartevik.demolisher.camera.CameraModeSystem.ViewMode;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.ui.dialogs.buildings.MiningBuildingDialog;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialManager;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8: a new player watches the intro and walks the tutorial from its start to its end by use. */
public class TutorialJobTest {
    /**
     * Static so the helpers, which run inside call and run lambdas, can reach the game; it is set
     * at the start of the test.
     */
    private static MainGame game;
    /**
     * Filled through DesktopGame.record with the message names passed to it; cleared before each
     * mining tap, so a BLOCK_DESTROYED seen there belongs to that tap.
     */
    private static final List<String> messages = new ArrayList<>();

    /**
     * The tutorial step as stored in game data: 0 until the first area is cleared, then 1 to 5 as
     * the checks below walk through it.
     */
    private static int step() throws Exception {
        return call(() -> game.gameData.getTutorialState());
    }

    /**
     * Walks down from the HUD root by item name; for example, spelCP, innerContent, slot2 leads to
     * the laser slot.
     */
    private static CompositeActor hudItem(String... path) throws Exception {
        return call(() -> {
            CompositeActor item = game.getGameScreen().hud.rootActor;
            for (String name : path) item = item.getItem(name, CompositeActor.class);
            return item;
        });
    }

    /** The helper's text while its box shows; on the game's thread. */
    private static String helperText() {
        try {
            TutorialManager chat = game.getGameScreen().hud.chatDialog;
            // The private boxScript field is read by reflection, and a hidden box yields an empty
            // string, so a comparison against a localized text passes only once the box shows it.
            return chat.isBoxVisible() ? DesktopGame.<TutorialHelperScript>field(chat, "boxScript").dialogState.text : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the actor's middle lies on the stage's view; on the game's thread. */
    private static boolean inView(CompositeActor actor) {
        // Converts the actor's centre (half its width and height) to stage coordinates and tests
        // it against the stage's bounds, edges included.
        com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return point.x >= 0 && point.x <= game.stage.getWidth() && point.y >= 0 && point.y <= game.stage.getHeight();
    }

    private static boolean atRest() {
        return !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving();
    }

    /** Taps the mine until its first area is cleared; each broken row leaves the camera in MINE at the next one. */
    private static void mineTheFirstAreaByTaps() throws Exception {
        // Taps for three minutes at most; the loop also stops as soon as the tutorial leaves step
        // 0.
        long end = System.currentTimeMillis() + 180000;
        while (step() == 0 && System.currentTimeMillis() < end) {
            messages.clear();
            run(() -> {
                // The stage point (360, 500) is converted to screen coordinates and fed straight
                // to the input processor as a press and release, which acts as a tap on the mine.
                com.badlogic.gdx.math.Vector2 point = game.stage.stageToScreenCoordinates(new com.badlogic.gdx.math.Vector2(360, 500));
                Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
                Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
            });
            frames(10);
            // Only when this tap broke a block and the area is not yet finished must the camera
            // settle in MINE at the next row; the assertion message names the row and the camera
            // height.
            if (messages.contains("BLOCK_DESTROYED") && step() == 0) {
                waitUntil(TutorialJobTest::atRest, 10);
                frames(5);
                assertEquals(call(() -> "row " + game.getGameLogic().getCurrentRow() + " at " + game.getCamera().y),
                        ViewMode.MINE, call(() -> game.getGameScreen().mapView.getMode()));
                // The spell panel must not have slid below the stage.
                assertTrue(call(() -> game.getGameScreen().hud.rootActor.getItem("spelCP").getY() >= 0));
            }
        }
    }

    @Test
    public void theTutorialWalksFromStartToEndAndUnlocksTheHud() throws Exception {
        game = DesktopGame.game();
        DesktopGame.record(messages, "TUTORIAL_ENDED", "SPELL_COOLDOWN_STARTED", "SEGMENT_MATERIALS_EARNED", "BLOCK_DESTROYED");
        MainHud hud = game.getGameScreen().hud;

        // the intro's end leaves the player where a later start does: the crossroad, the HUD usable, START said
        waitUntil(() -> game.gameData.isIntroShown() && hud.rootActor.isVisible(), 120);
        // The helper must be showing the intro's last line, $INTRO_TEXT_8, before the crossroad
        // and camera checks run.
        waitUntil(() -> helperText().equals(MessageDispatcher.localize("$INTRO_TEXT_8")), 10);
        assertEquals(ViewMode.CROSSROAD, call(() -> game.getGameScreen().mapView.getMode()));
        assertEquals(100f, call(() -> game.getCamera().y), 0f);
        assertTrue(call(() -> hud.isActorEnabled(hud.findCrossroadItem("goDownBtn")) && hud.isEnabled("goDownBtn") && hud.isEnabled("goUpBtn")));
        // the HUD root's Down and Up, which only the intro looks up, stand outside the view; the bottom bar's show
        assertTrue(call(() -> inView(hud.findCrossroadItem("goDownBtn")) && inView(hud.findCrossroadItem("goUpBtn"))
                && !inView(hud.findActor("goDownBtn")) && !inView(hud.findActor("goUpBtn"))));
        // Any intro_movie_dust particle effect still running fails this check.
        assertTrue("the intro's dust has burnt out", call(() -> {
            for (com.badlogic.ashley.core.Entity effect : game.sceneLoader.getEntitiesFor(com.badlogic.ashley.core.Family.all(ParticleComponent.class).get())) {
                ParticleComponent particle = effect.getComponent(ParticleComponent.class);
                if (particle.particleName.equals("intro_movie_dust") && !particle.particleEffect.isComplete()) return false;
            }
            return true;
        }));
        // Step 0, with the quest and warehouse buttons disabled, means the tutorial has not
        // started yet.
        assertEquals(0, step());
        assertFalse(call(() -> hud.isEnabled("questBtn")));
        assertFalse(call(() -> hud.isEnabled("warehouseBtn")));

        // START: down to the mine, the laser in the slot the helper points at, the first area mined
        tap(hudItem("crossroadBottomUI", "goDownBtn"));
        waitUntil(() -> game.getGameScreen().mapView.getMode() == ViewMode.MINE, 20);
        // Sixty frames after reaching MINE let the HUD settle before the laser slot is tapped.
        frames(60);
        tap(hudItem("spelCP", "innerContent", "slot2"));
        frames(10);
        // The laser's cooldown starting shows that the slot tap cast it.
        assertTrue(messages.contains("SPELL_COOLDOWN_STARTED"));
        mineTheFirstAreaByTaps();
        assertEquals(1, step());

        // AREA_CLEARED: the camera goes back to the first segment, where the mining station is built
        waitUntil(() -> !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving()
                && game.getGameLogic().getDialog() != null && game.getGameLogic().getDialog().dialog.getStage() != null, 20);
        frames(30);
        // The first entry in the building dialog's private list holds the build button; the list
        // is read by reflection and the button is tapped on the next line.
        CompositeActor build = call(() -> {
            Table list = field(game.getGameLogic().getDialog(), "list");
            return ((CompositeActor) list.getChildren().get(0)).getItem("buildBtn", CompositeActor.class);
        });
        tap(build);
        waitUntil(() -> game.gameData.getTutorialState() == 2, 30);

        // MINING_DEPLOYED: the warehouse opens and everything in it is sold
        waitUntil(() -> hud.isEnabled("warehouseBtn"), 20);
        tap(hud.getUiItem("warehouseBtn"));
        waitUntil(() -> game.dialogManager.warehouseDialog.shown, 10);
        frames(40);
        // Sells the selected item up to ten times and stops once the step has moved on from 2, so
        // the loop ends whatever the warehouse holds.
        for (int i = 0; i < 10 && step() == 2; i++) {
            tap(game.dialogManager.warehouseDialog.selectedItemScript.sellButton);
            frames(10);
        }
        assertEquals(3, step());
        assertTrue(messages.contains("SEGMENT_MATERIALS_EARNED"));

        // RESOURCES_SOLD: the station's mined materials are claimed
        run(() -> game.dialogManager.warehouseDialog.close());
        frames(30);
        // The station is the building dialog of underground script 0, which belongs to the first
        // segment.
        MiningBuildingDialog station = call(() -> (MiningBuildingDialog) game.sceneLoader.getSystem(BuildingManager.class)
                .getUndergroundScript(0).getBuildingDialog());
        waitUntil(() -> station.getButton("Claim").getStage() != null, 10);
        frames(20);
        tap(call(() -> station.getButton("Claim")));
        frames(10);
        assertEquals(4, step());

        // STATION_CLAIMED: swipes down to the mine, a hit there, then the panel upgrade the helper points at
        for (int i = 0; i < 3 && call(() -> game.getGameScreen().mapView.getMode()) != ViewMode.MINE; i++) {
            run(() -> { // the finger moves up from the screen's middle, above the station's dialog
                // Pressed at half the height, dragged to a third and released at an eighth; libGDX
                // input y grows downward, so the finger moves up the screen.
                int x = Gdx.graphics.getWidth() / 2, h = Gdx.graphics.getHeight();
                Gdx.input.getInputProcessor().touchDown(x, h / 2, 0, 0);
                Gdx.input.getInputProcessor().touchDragged(x, h / 3, 0);
                Gdx.input.getInputProcessor().touchUp(x, h / 8, 0, 0);
            });
            frames(60);
        }
        waitUntil(() -> game.getGameScreen().mapView.getMode() == ViewMode.MINE, 20);
        frames(60);
        // the laser until the row is down to 80 %, when the helper points at the upgrade button
        TutorialSystem tutorial = call(() -> game.sceneLoader.getSystem(TutorialSystem.class));
        // The private spellUpgradeActive flag of TutorialSystem is read by reflection; up to 40
        // casts, 30 frames apart, are made until it turns true.
        for (int i = 0; i < 40 && !call(() -> (Boolean) field(tutorial, "spellUpgradeActive")); i++) {
            tap(hudItem("spelCP", "innerContent", "slot2"));
            frames(30);
        }
        assertTrue(call(() -> (Boolean) field(tutorial, "spellUpgradeActive")));
        tap(hudItem("spelCP", "innerContent", "upgradeBtn"));
        waitUntil(() -> game.dialogManager.simpleUpgradeDialog.shown, 10);
        frames(30);
        CompositeActor upgrade = call(() -> game.dialogManager.simpleUpgradeDialog.getActor().getItem("upgradeBtn", CompositeActor.class));
        // Cash and the shown price are read before the tap so the charge can be checked: with 500
        // cash and a price of 120, for example, 380 must remain.
        int cash = call(() -> game.gameData.getCash().getCount());
        int price = Integer.parseInt(call(() -> upgrade.<Label>getItem("price").getText().toString()));
        tap(upgrade);
        frames(10);
        assertEquals(5, step());
        assertTrue(messages.contains("TUTORIAL_ENDED"));
        assertEquals("the price shown is the price taken", cash - price, (int) call(() -> game.gameData.getCash().getCount()));

        assertTrue(call(() -> hud.isEnabled("questBtn") && hud.findWidget("mineBuildingsBtn").isTouchable()
                && hud.isEnabled("mineBuildingsWidget")));

        // a building and the store before that: the tutorial stays ended and the store's old hint stays away
        waitUntil(() -> game.getGameScreen().mapView.getMode() == ViewMode.ROOFTOP && atRest() && game.getGameLogic().getDialog() != null
                && game.getGameLogic().getDialog().dialog.getStage() != null, 20);
        run(() -> game.gameData.addCash(1000));
        frames(30);
        tap(call(() -> {
            Table list = field(game.getGameLogic().getDialog(), "list");
            return ((CompositeActor) list.getChildren().get(0)).getItem("buildBtn", CompositeActor.class);
        }));
        frames(30);
        tap(hud.getUiItem("warehouseBtn"));
        waitUntil(() -> game.dialogManager.warehouseDialog.shown, 10);
        frames(30);
        // The store's old hint is the helper text $INTRO_TEXT_13; it must not be what the box
        // shows now.
        assertFalse(call(TutorialJobTest::helperText).equals(MessageDispatcher.localize("$INTRO_TEXT_13")));
        run(() -> game.dialogManager.warehouseDialog.close());
        frames(30);
        // Still step 5 after the build and the warehouse visit: neither of them restarts the
        // tutorial.
        assertEquals(5, step());

        // the quest button the helper points at last gives the rest of the HUD back
        tap(hud.getUiItem("questBtn"));
        frames(30);
        // on top of the level-up dialog still up, though the tutorial's end closed them unshown
        assertTrue(call(() -> game.dialogManager.simpleUpgradeDialog.shown && game.dialogManager.questsDialog.getActor().getZIndex()
                > game.dialogManager.simpleUpgradeDialog.getActor().getZIndex()));
        // A button the HUD does not have (getUiItem returns null) passes; a button it has must be
        // enabled.
        for (String button : new String[]{"warehouseBtn", "settingsBtn", "shopBtn", "distance", "inviteBtn", "giftsBtn"}) {
            assertTrue(button, call(() -> hud.getUiItem(button) == null || hud.isEnabled(button)));
        }
        for (String button : new String[]{"shopBtn", "chatBtn"}) {
            assertTrue(button, call(() -> hud.isActorEnabled(hud.findCrossroadItem(button))));
        }
        // The zone indicator's private root actor, read by reflection, must be visible once the
        // tutorial is over.
        com.badlogic.gdx.scenes.scene2d.Actor zones = field(hud.zoneIndicatorScript, "root");
        assertTrue(call(zones::isVisible));
    }
}
