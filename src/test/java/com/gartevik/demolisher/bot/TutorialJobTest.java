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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.MainHud;
import com.gartevik.demolisher.camera.CameraModeSystem.ViewMode;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.ui.dialogs.buildings.MiningBuildingDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 8: a new player, past the intro, walks the tutorial from its start to its end by use. */
public class TutorialJobTest {
    private static MainGame game;
    private static final List<String> messages = new ArrayList<>();

    private static int step() throws Exception {
        return call(() -> game.gameData.getTutorialState());
    }

    private static CompositeActor hudItem(String... path) throws Exception {
        return call(() -> {
            CompositeActor item = game.getGameScreen().hud.rootActor;
            for (String name : path) item = item.getItem(name, CompositeActor.class);
            return item;
        });
    }

    /** Hits the mine's current row as hard as its health, as the spells do, until the condition holds. */
    private static void mineUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !call(done::getAsBoolean); i++) {
            run(() -> {
                MineLogic mine = game.getGameLogic();
                mine.damageRowCentered(mine.getRowHealth(mine.getCurrentRow()).obtain(), 0, 0);
            });
            frames(10);
        }
    }

    @Test
    public void theTutorialWalksFromStartToEndAndUnlocksTheHud() throws Exception {
        game = DesktopGame.startWith(save -> { });
        DesktopGame.record(messages, "TUTORIAL_ENDED", "SPELL_COOLDOWN_STARTED", "SEGMENT_MATERIALS_EARNED");
        MainHud hud = game.getGameScreen().hud;
        waitUntil(() -> game.sceneLoader.getSystem(TutorialSystem.class) != null, 20);
        frames(30);
        assertEquals(0, step());
        assertFalse(call(() -> hud.isEnabled("questBtn")));
        assertFalse(call(() -> hud.isEnabled("warehouseBtn")));

        // START: down to the mine, the laser in the slot the helper points at, the first area mined
        tap(hudItem("crossroadBottomUI", "goDownBtn"));
        waitUntil(() -> game.getGameScreen().mapView.getMode() == ViewMode.MINE, 20);
        frames(60);
        tap(hudItem("spelCP", "innerContent", "slot2"));
        frames(10);
        assertTrue(messages.contains("SPELL_COOLDOWN_STARTED"));
        mineUntil(() -> game.gameData.getTutorialState() == 1);
        assertEquals(1, step());

        // AREA_CLEARED: the camera goes back to the first segment, where the mining station is built
        waitUntil(() -> !game.sceneLoader.getSystem(com.gartevik.demolisher.render.CameraController.class).isMoving()
                && game.getGameLogic().getDialog() != null && game.getGameLogic().getDialog().dialog.getStage() != null, 20);
        frames(30);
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
        for (int i = 0; i < 10 && step() == 2; i++) {
            tap(game.dialogManager.warehouseDialog.selectedItemScript.sellButton);
            frames(10);
        }
        assertEquals(3, step());
        assertTrue(messages.contains("SEGMENT_MATERIALS_EARNED"));

        // RESOURCES_SOLD: the station's mined materials are claimed
        run(() -> game.dialogManager.warehouseDialog.close());
        frames(30);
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
                int x = Gdx.graphics.getWidth() / 2, h = Gdx.graphics.getHeight();
                Gdx.input.getInputProcessor().touchDown(x, h / 2, 0, 0);
                Gdx.input.getInputProcessor().touchDragged(x, h / 3, 0);
                Gdx.input.getInputProcessor().touchUp(x, h / 8, 0, 0);
            });
            frames(60);
        }
        waitUntil(() -> game.getGameScreen().mapView.getMode() == ViewMode.MINE, 20);
        frames(60);
        tap(hudItem("spelCP", "innerContent", "slot2"));
        frames(10);
        tap(hudItem("spelCP", "innerContent", "upgradeBtn"));
        waitUntil(() -> game.dialogManager.simpleUpgradeDialog.shown, 10);
        frames(30);
        tap(call(() -> game.dialogManager.simpleUpgradeDialog.getActor().getItem("upgradeBtn", CompositeActor.class)));
        frames(10);
        assertEquals(5, step());
        assertTrue(messages.contains("TUTORIAL_ENDED"));

        assertTrue(call(() -> hud.isEnabled("questBtn") && hud.findWidget("mineBuildingsBtn").isTouchable()
                && hud.isEnabled("mineBuildingsWidget")));

        // the quest button the helper points at last gives the rest of the HUD back
        tap(hud.getUiItem("questBtn"));
        frames(30);
        for (String button : new String[]{"warehouseBtn", "settingsBtn", "shopBtn", "distance", "inviteBtn", "giftsBtn"}) {
            assertTrue(button, call(() -> hud.getUiItem(button) == null || hud.isEnabled(button)));
        }
        for (String button : new String[]{"shopBtn", "chatBtn"}) {
            assertTrue(button, call(() -> hud.isActorEnabled(hud.findCrossroadItem(button))));
        }
        com.badlogic.gdx.scenes.scene2d.Actor zones = field(hud.zoneIndicatorScript, "root");
        assertTrue(call(zones::isVisible));
    }
}
