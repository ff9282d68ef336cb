package com.gartevik.demolisher.logic.building;

import static com.gartevik.demolisher.desktop.DesktopGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.ui.dialogs.buildings.BasicBuildingDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 18-35: buildings used from the game screen of the desktop start. */
public class BuildingJobsTest {
    private static MainGame game;

    @BeforeClass
    public static void start() throws Exception {
        game = startWith(save -> {
            save.tutorialState = 5;
            save.cash = counter(10_000_000);
            save.crystals = counter(1000);
            save.mineData.currentSegment = 90;
            for (String m : new String[]{"copper", "coal", "iron", "uranium", "amber", "gold-bar", "seed", "water-barell", "oxygen", "copper-bar", "iron-bar", "steel-bar"})
                save.materials.put(m, counter(1000));
        });
        // Every building stands deployed, put up through the game's own calls.
        run(() -> {
            BuildingManager manager = game.sceneLoader.getSystem(BuildingManager.class);
            for (int i = 0; i < OWNED.length; i++) {
                BuildingVO vo = game.gameData.createBuilding(i < 12 ? 0 : i - 11, game.saveData.buildingData.blueprints.get(OWNED[i]));
                vo.isDeployed = true;
                BuildingScript script = manager.createBuilding(vo);
                script.initVisuals();
                script.deployByWorker();
            }
            manager.arrangeTopground();
            game.dataSource.markDirty();
        });
    }

    static final String[] OWNED = {"smelting_building", "crafting_building", "chemistry_building", "jewellery_building", "green_house_building",
            "uranium_enrichment_building", "nuclear_reactor_building", "solar_building", "wind_building", "water_collector_building",
            "trade_building", "bot_building", "mining_station", "chemistry_mining_station", "oil-building", "expedition_building",
            "portal_expedition_building", "uran_expedition_building"};

    /** A touch on the middle of the actor through the input processor the game screen set. */
    static void touch(Actor actor) throws Exception {
        run(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    static BuildingScript script(String id) throws Exception {
        return call(() -> game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById(id).first());
    }

    /** Targets the building as the camera does and returns its dialog once it slid in. */
    static BasicBuildingDialog open(String id) throws Exception {
        BuildingScript script = script(id);
        run(() -> MessageDispatcher.dispatch("BUILDING_TARGETED", script));
        frames(30);
        return call(() -> (BasicBuildingDialog) script.getBuildingDialog());
    }

    static CrystalCounter counter(int n) {
        CrystalCounter c = new CrystalCounter();
        c.addCrystals(n);
        return c;
    }

    @Test
    public void buildOnRooftop() throws Exception {
        int count = call(() -> game.gameData.getOwnedBuildings().size);
        run(() -> MessageDispatcher.dispatch("MODE_CHANGED", CameraModeSystem.ViewMode.ROOFTOP));
        frames(10);
        CompositeActor item = call(() -> {
            Table list = field(game.getGameLogic().getDialog(), "list");
            for (Actor a : list.getChildren()) {
                System.out.println("ITEM " + ((com.badlogic.gdx.scenes.scene2d.ui.Label) ((CompositeActor) a).getItem("title")).getText());
            }
            return (CompositeActor) list.getChildren().get(0);
        });
        touch(item.getItem("buildBtn"));
        waitUntil(() -> game.gameData.getOwnedBuildings().size == count + 1, 20);
        System.out.println("BUILT " + game.gameData.getOwnedBuildings().peek().blueprint + " coins " + game.gameData.getCash().getCount());
    }

    @Test
    public void openDialog() throws Exception {
        BasicBuildingDialog dialog = open("smelting_building");
        assertNotNull(dialog.getButton("Upgrade"));
        assertTrue(call(() -> dialog.getStage() != null));
    }

    @Test
    public void upgradeTakesPrice() throws Exception {
        BasicBuildingDialog dialog = open("bot_building");
        int coins = call(() -> game.gameData.getCash().getCount());
        System.out.println("UPG " + dialog.getButton("Upgrade") + " " + call(() -> dialog.getButton("Upgrade").getStage()));
        touch(dialog.getButton("Upgrade"));
        frames(20);
        CompositeActor button = call(() -> (CompositeActor) game.dialogManager.buildingUpgradeDialog.getActor().getItem("upgradeBtn"));
        touch(button);
        waitUntil(() -> game.gameData.getCash().getCount() == coins - 600, 20);
        BuildingScript script = script("bot_building");
        assertTrue(call(() -> script.isUpgrading()));
    }

    @Test
    public void claimMiningStation() throws Exception {
        BasicBuildingDialog dialog = open("mining_station");
        frames(120);
        int before = call(() -> game.gameData.getMaterialAmount("coal") + game.gameData.getMaterialAmount("copper"));
        touch(dialog.getButton("Claim"));
        frames(5);
        int after = call(() -> game.gameData.getMaterialAmount("coal") + game.gameData.getMaterialAmount("copper"));
        System.out.println("CLAIM " + before + " -> " + after);
        assertTrue(after > before);
    }

    @Test
    public void boostTakesCrystals() throws Exception {
        BasicBuildingDialog dialog = open("smelting_building");
        int crystals = call(() -> game.gameData.getCrystals());
        System.out.println("BOOST " + call(() -> dialog.getButton("Boost").getStage()) + " " + call(() -> game.dialogManager.applyBoostDialog.getActor().getStage()));
        touch(dialog.getButton("Boost"));
        frames(20);
        touch(call(() -> (CompositeActor) game.dialogManager.applyBoostDialog.getActor().getItem("setBtn")));
        frames(20);
        assertEquals(crystals - 20, (int) call(() -> game.gameData.getCrystals()));
        assertTrue(call(() -> script("smelting_building").isBoostActive()));
    }
}
