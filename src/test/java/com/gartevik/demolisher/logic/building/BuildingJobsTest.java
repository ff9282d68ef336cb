package com.gartevik.demolisher.logic.building;

import static com.gartevik.demolisher.desktop.DesktopGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.OilBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.TradeBuildingScript;
import com.gartevik.demolisher.ui.dialogs.buildings.ExpeditionBuildingScript;
import com.gartevik.demolisher.ui.dialogs.buildings.BasicBuildingDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;

/** Jobs 18-35: buildings used from the game screen of the desktop start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingJobsTest {
    static MainGame game;

    @BeforeClass
    public static void start() throws Exception {
        game = startWith(save -> {
            save.tutorialState = 5;
            save.cash = counter(10_000_000);
            save.crystals = counter(1000);
            save.mineData.currentSegment = 90;
            // The aircraft story, which takes the camera when a building deploys, was seen.
            save.bulkConfig.put("story_aircraft_seen", "true");
            for (String m : new String[]{"copper", "coal", "iron", "uranium", "amber", "gold-bar", "seed", "water-barell", "oxygen", "copper-bar", "iron-bar", "steel-bar"})
                save.materials.put(m, counter(1000));
        });
        // Every building stands deployed, put up through the game's own calls.
        run(() -> {
            BuildingManager manager = game.sceneLoader.getSystem(BuildingManager.class);
            for (int i = 0; i < OWNED.length; i++) {
                BuildingVO vo = game.gameData.createBuilding(i < 12 ? 0 : UNDERGROUND_SEGMENTS[i - 12], game.saveData.buildingData.blueprints.get(OWNED[i]));
                vo.isDeployed = true;
                BuildingScript script = manager.createBuilding(vo);
                script.initVisuals();
                script.deployByWorker();
            }
            manager.arrangeTopground();
            game.dataSource.markDirty();
        });
        // Started again, the game loads them from the save as it loads a player's buildings.
        game = restart();
    }

    /** Mining, chemistry, oil, then the expeditions on the rows their caves are on. */
    static final int[] UNDERGROUND_SEGMENTS = {1, 2, 3, 4, 52, 88};

    static final String[] OWNED = {"smelting_building", "crafting_building", "chemistry_building", "jewellery_building", "green_house_building",
            "uranium_enrichment_building", "nuclear_reactor_building", "solar_building", "wind_building", "water_collector_building",
            "trade_building", "bot_building", "mining_station", "chemistry_mining_station", "oil-building", "expedition_building",
            "portal_expedition_building", "uran_expedition_building"};

    static BuildingScript script(int segment) throws Exception {
        return call(() -> game.sceneLoader.getSystem(BuildingManager.class).getUndergroundScript(segment));
    }

    static BuildingScript script(String id) throws Exception {
        return call(() -> game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById(id).first());
    }

    /** Targets the building as the camera does and returns its dialog once it slid in. */
    @SuppressWarnings("unchecked")
    static <T> T open(String id) throws Exception {
        BuildingScript script = script(id);
        run(() -> MessageDispatcher.dispatch("BUILDING_TARGETED", script));
        frames(30);
        return (T) call(() -> script.getBuildingDialog());
    }

    /** A press and release on the actor's middle, fired at the actor as its stage would. */
    static void click(Actor actor) throws Exception {
        run(() -> fireClick(actor));
    }

    /** The same on the game's thread: no frame runs, and no other part of the game acts, until it is done. */
    static void fireClick(Actor actor) {
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage() != null ? actor.getStage() : game.stage);
            Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            event.setStageX(point.x);
            event.setStageY(point.y);
            actor.fire(event);
        }
    }

    static com.badlogic.gdx.math.Rectangle box(Actor actor) {
        return new com.badlogic.gdx.math.Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
    }

    static CrystalCounter counter(int n) {
        CrystalCounter c = new CrystalCounter();
        c.addCrystals(n);
        return c;
    }

    @Test
    public void j18_buildOnRooftopAndJ21_finishDeployNow() throws Exception {
        int count = call(() -> game.gameData.getOwnedBuildings().size);
        int coins = call(() -> game.gameData.getCash().getCount());
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).moveToRooftop());
        waitUntil(() -> game.getGameLogic().getDialog() != null && game.getGameLogic().getDialog().dialog.getStage() != null, 10);
        frames(10);
        CompositeActor item = call(() -> {
            Table list = field(game.getGameLogic().getDialog(), "list");
            return (CompositeActor) list.getChildren().get(0);
        });
        // the button's word, its coin icon and its price each stand clear of the others
        assertTrue(call(() -> {
            CompositeActor button = item.getItem("buildBtn", CompositeActor.class);
            Actor icon = button.getItem("icon"), price = button.getItem("price"), word = null;
            for (Actor child : button.getChildren())
                if (child instanceof Label && ((Label) child).getText().toString().equals("Build")) word = child;
            return !box(word).overlaps(box(icon)) && !box(word).overlaps(box(price)) && price.getX() >= icon.getX() + icon.getWidth();
        }));
        tap(item.getItem("buildBtn"));
        waitUntil(() -> game.gameData.getOwnedBuildings().size == count + 1, 20);
        BuildingVO built = call(() -> game.gameData.getOwnedBuildings().peek());
        assertEquals("smelting_building", built.blueprint);
        assertEquals(coins - 2000, (int) call(() -> game.gameData.getCash().getCount()));
        assertFalse(built.isDeployed);
        // Finish now on the deploy progress: crystals go and the building deploys.
        int crystals = call(() -> game.gameData.getCrystals());
        finishNow(call(() -> game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("smelting_building").peek()));
        waitUntil(() -> built.isDeployed, 10);
        assertTrue(call(() -> game.gameData.getCrystals()) < crystals);
    }

    /** Finish now on the building's progress bar. */
    static void finishNow(BuildingScript script) throws Exception {
        click(call(() -> (Actor) field(script.getBuildingDialog().getViewScript(), "finishBtn")));
    }

    @Test
    public void j19_openDialog() throws Exception {
        BasicBuildingDialog dialog = open("crafting_building");
        assertNotNull(dialog.getButton("Upgrade"));
        assertTrue(call(() -> dialog.getStage() != null));
    }

    @Test
    public void j20_upgradeTakesPriceAndRefusesWithout() throws Exception {
        BasicBuildingDialog dialog = open("green_house_building");
        BuildingScript script = script("green_house_building");
        int coins = call(() -> game.gameData.getCash().getCount());
        // Short of the price: the upgrade button takes no touch and nothing is spent.
        run(() -> game.gameData.addCash(1000 - coins, true));
        click(dialog.getButton("Upgrade"));
        frames(20);
        CompositeActor button = call(() -> (CompositeActor) game.dialogManager.buildingUpgradeDialog.getActor().getItem("upgradeBtn"));
        tap(button);
        frames(10);
        assertEquals(1000, (int) call(() -> game.gameData.getCash().getCount()));
        assertFalse(call(() -> script.isUpgrading()));
        run(() -> game.dialogManager.buildingUpgradeDialog.close());
        frames(20);
        // With the coins, the bot takes the upgrade: price paid, timer running, then level 2.
        run(() -> game.gameData.addCash(coins - 1000, true));
        click(dialog.getButton("Upgrade"));
        frames(20);
        click(button);
        // A recipe building's next level costs its blueprint's price of that level: 10000.
        waitUntil(() -> game.gameData.getCash().getCount() == coins - 10000, 20);
        assertTrue(call(() -> script.isUpgrading()));
        finishNow(script);
        waitUntil(() -> !script.isUpgrading(), 10);
        assertEquals(1, script.getBuilding().currentLevel);
    }

    @Test
    public void j22_boostTakesCrystals() throws Exception {
        BasicBuildingDialog dialog = open("jewellery_building");
        int crystals = call(() -> game.gameData.getCrystals());
        click(dialog.getButton("Boost"));
        frames(20);
        click(call(() -> (CompositeActor) game.dialogManager.applyBoostDialog.getActor().getItem("setBtn")));
        frames(20);
        assertEquals(crystals - 20, (int) call(() -> game.gameData.getCrystals()));
        BuildingScript jeweller = script("jewellery_building");
        assertTrue(call(() -> jeweller.isBoostActive()));
    }

    @Test
    public void j23_moveToAnotherSegment() throws Exception {
        BasicBuildingDialog dialog = open("chemistry_mining_station");
        BuildingScript script = script("chemistry_mining_station");
        click(dialog.getButton("Move"));
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).jumpToSegment(30));
        frames(10);
        click(dialog.getButton("Move"));
        frames(5);
        assertEquals(30, (int) call(() -> script.getBuilding().segmentIndex));
        assertSame(script, call(() -> game.sceneLoader.getSystem(BuildingManager.class).getUndergroundScript(30)));
    }

    @Test
    public void j24_claimMiningStation() throws Exception {
        BasicBuildingDialog dialog = open("mining_station");
        int before = call(() -> total());
        // The station mines while the game runs; Claim moves what it holds into the materials.
        long end = System.currentTimeMillis() + 10000;
        while (call(() -> total()) == before && System.currentTimeMillis() < end) {
            frames(30);
            click(dialog.getButton("Claim"));
        }
        assertTrue(call(() -> total()) > before);
    }

    /** The recipe card of the product, by its title. */
    static CompositeActor card(Table table, String product) {
        for (Actor a : table.getChildren()) {
            CompositeActor card = (CompositeActor) a;
            if (((Label) card.getItem("materialName")).getText().toString().equalsIgnoreCase(product.replace('-', ' ')))
                return card;
        }
        throw new AssertionError("no card " + product);
    }

    static int total() {
        int sum = 0;
        for (CrystalCounter c : game.gameData.getMaterials().values()) sum += c.getCount();
        return sum;
    }

    @Test
    public void j27_craftInEachRecipeBuilding() throws Exception {
        String[][] cases = {
                {"smelting_building", "Smelt", "copper-bar", "copper"},
                {"crafting_building", "Craft", "circuits", "iron-bar"},
                {"chemistry_building", "Make", "graphite", "oxygen"},
                {"jewellery_building", "JewelCraft", "amber-jew", "amber"},
                {"uranium_enrichment_building", "Enrich", "enriched-uranium", "uranium"},
                {"green_house_building", "Grow", "wood", "seed"}};
        for (String[] c : cases) {
            BasicBuildingDialog dialog = open(c[0]);
            RecipeBuildingScript script = (RecipeBuildingScript) script(c[0]);
            int ingredient = call(() -> game.gameData.getMaterialAmount(c[3]));
            int product = call(() -> game.gameData.getMaterialAmount(c[2]));
            assertNotNull(c[1], dialog.getButton(c[1]));
            click(dialog.getButton(c[1]));
            frames(10);
            Table table = field(c[0].startsWith("green") ? game.dialogManager.recipeBuyListDialog : game.dialogManager.recipeListDialog, "table");
            click(call(() -> ((CompositeActor) card(table, c[2]).getItem("chooseView")).getItem("chooseBtn")));
            frames(5);
            // The ingredients go when the slot starts; the product comes when its timer ends.
            assertTrue(c[0], call(() -> game.gameData.getMaterialAmount(c[3])) < ingredient);
            assertTrue(c[0], call(() -> game.gameData.getScheduler().hasTimer(script.recipeIds[0])));
            run(() -> game.gameData.getScheduler().completeTimer(script.recipeIds[0]));
            frames(5);
            assertTrue(c[0], call(() -> game.gameData.getMaterialAmount(c[2])) > product);
        }
    }

    /** Job 28, before the greenhouse of job 27 has a slot that would take the seeds bought. */
    @Test
    public void j26_buySellable() throws Exception {
        BasicBuildingDialog dialog = open("green_house_building");
        click(dialog.getButton("Grow"));
        frames(10);
        click(call(() -> (Actor) game.dialogManager.recipeBuyListDialog.getActor().getItem("tab1")));
        frames(5);
        Table table = field(game.dialogManager.recipeBuyListDialog, "table");
        int seeds = call(() -> game.gameData.getMaterialAmount("seed"));
        int coins = call(() -> game.gameData.getCash().getCount());
        CompositeActor item = call(() -> (CompositeActor) table.getChildren().first());
        click(call(() -> ((CompositeActor) item.getItem("learnView")).getItem("buyBtn")));
        frames(10);
        click(call(() -> (Actor) game.dialogManager.setCountDialog.getActor().getItem("okBtn")));
        frames(5);
        int bought = call(() -> game.gameData.getMaterialAmount("seed")) - seeds;
        assertTrue(bought > 0);
        assertEquals(coins - 50 * bought, (int) call(() -> game.gameData.getCash().getCount()));
    }

    @Test
    public void j26_pumpOilOnAnOilSegmentAndClaim() throws Exception {
        BasicBuildingDialog dialog = open("oil-building");
        OilBuildingScript pump = (OilBuildingScript) script("oil-building");
        // Its first segment holds no oil; the first free segment whose rock holds oil, as the mine computes it.
        assertFalse(call(() -> game.gameData.getScheduler().hasTimer(pump.productionId)));
        int segment = call(() -> {
            for (int s = 72; s < 84; s++)
                if (game.sceneLoader.getSystem(BuildingManager.class).getUndergroundScript(s) == null
                        && game.getGameLogic().getSegmentItems(s / 12, s % 12).contains("oil-barell")) return s;
            return -1;
        });
        click(dialog.getButton("Move"));
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).jumpToSegment(segment));
        frames(10);
        // A barrel takes 1 / speed = 50 s, read as the move ends; the scheduler's clock is brought to the timer's end.
        assertEquals(50, call(() -> {
            fireClick(dialog.getButton("Move"));
            return game.gameData.getScheduler().getRemainingTime(pump.productionId);
        }), 1);
        assertEquals(segment, (int) call(() -> pump.getBuilding().segmentIndex));
        run(() -> game.gameData.getScheduler().delayTimer(pump.productionId, 0));
        waitUntil(() -> pump.getSelectedIndex() == 1, 5);
        assertTrue(call(() -> game.gameData.getScheduler().getRemainingTime(pump.productionId)) > 45);
        int oil = call(() -> game.gameData.getMaterialAmount("oil-barell"));
        click(dialog.getButton("Claim"));
        frames(5);
        assertEquals(oil + 1, (int) call(() -> game.gameData.getMaterialAmount("oil-barell")));
        assertEquals(0, (int) call(() -> pump.getSelectedIndex()));
    }

    @Test
    public void j25_learnAndMineChemical() throws Exception {
        BasicBuildingDialog dialog = open("chemistry_mining_station");
        BuildingScript script = script("chemistry_mining_station");
        int coins = call(() -> game.gameData.getCash().getCount());
        int hydrogen = call(() -> game.gameData.getMaterialAmount("hydrogen"));
        click(dialog.getButton("Search"));
        frames(10);
        Table table = field(game.dialogManager.recipeListPopupDialog, "table");
        CompositeActor item = card(table, "hydrogen");
        click(call(() -> ((CompositeActor) item.getItem("learnView")).getItem("learnBtn")));
        frames(5);
        assertEquals(coins - 500, (int) call(() -> game.gameData.getCash().getCount()));
        click(call(() -> ((CompositeActor) item.getItem("chooseView")).getItem("chooseBtn")));
        frames(5);
        String key = script.getBuilding().uID + "_chemical_mining";
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer(key)));
        // A cycle's end (brought forward) adds the chemical's mining speed and starts the next.
        run(() -> game.gameData.getScheduler().delayTimer(key, 0));
        waitUntil(() -> game.gameData.getMaterialAmount("hydrogen") == hydrogen + 1, 5);
        assertTrue(call(() -> game.gameData.getScheduler().getRemainingTime(key)) > 30);
        // The 1500th cycle of a session ends like the others: the next one starts.
        run(() -> {
            try {
                java.lang.reflect.Field mined = script.getClass().getDeclaredField("minedCount");
                mined.setAccessible(true);
                mined.setInt(script, 1500);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            game.gameData.getScheduler().delayTimer(key, 0);
        });
        waitUntil(() -> game.gameData.getMaterialAmount("hydrogen") == hydrogen + 2, 5);
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer(key)));
    }

    @Test
    public void j29_reactorBurnsUraniumForElectricity() throws Exception {
        run(() -> game.gameData.addMaterial("enriched-uranium", 2500, true));
        int uranium = call(() -> game.gameData.getMaterialAmount("enriched-uranium"));
        BasicBuildingDialog dialog = open("nuclear_reactor_building");
        float produced = call(() -> game.sceneLoader.getSystem(BuildingManager.class).getElectricity("producedElectricity", 0f));
        click(dialog.getButton("Start"));
        frames(5);
        assertEquals(uranium - 2000, (int) call(() -> game.gameData.getMaterialAmount("enriched-uranium")));
        assertEquals(produced + 20, call(() -> game.sceneLoader.getSystem(BuildingManager.class).getElectricity("producedElectricity", 0f)), 0.01f);
        // A second start while it runs charges nothing.
        click(dialog.getButton("Start"));
        frames(5);
        assertEquals(uranium - 2000, (int) call(() -> game.gameData.getMaterialAmount("enriched-uranium")));
    }

    @Test
    public void j30_electricityPanelOpensItsDialog() throws Exception {
        click(call(() -> (Actor) ((CompositeActor) game.getGameScreen().hud.getUiItem("electricityBox"))));
        frames(20);
        assertTrue(call(() -> game.dialogManager.electricityUsageDialog.shown));
        Table table = field(game.dialogManager.electricityUsageDialog, "table");
        // One row per building that uses electricity: the oil pump (mining stations below level 7
        // use none and are left out).
        assertEquals(1, (int) call(() -> table.getChildren().size));
        // Its switch turns the pump off: its usage leaves the balance and its barrel timer stops;
        // switched on again, both come back.
        OilBuildingScript pump = (OilBuildingScript) script("oil-building");
        Actor toggle = call(() -> ((CompositeActor) table.getChildren().first()).getItem("onOffToggle"));
        float using = call(() -> electricity("usingElectricity"));
        click(toggle);
        frames(2);
        assertEquals(using - 5, call(() -> electricity("usingElectricity")), 0.01f);
        assertFalse(call(() -> game.gameData.isBuildingActivated(pump.getBuilding().uID)));
        assertFalse(call(() -> game.gameData.getScheduler().hasTimer(pump.productionId)));
        click(toggle);
        frames(2);
        assertEquals(using, call(() -> electricity("usingElectricity")), 0.01f);
        assertTrue(call(() -> game.gameData.isBuildingActivated(pump.getBuilding().uID)));
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer(pump.productionId)));
    }

    static float electricity(String key) {
        return game.sceneLoader.getSystem(BuildingManager.class).getElectricity(key, 0f);
    }

    @Test
    public void j35_expeditions() throws Exception {
        for (String id : new String[]{"expedition_building", "portal_expedition_building", "uran_expedition_building"}) {
            BuildingScript script = script(id);
            open(id);
            ExpeditionBuildingScript expedition = (ExpeditionBuildingScript) script;
            int coins = call(() -> game.gameData.getCash().getCount());
            int price = call(() -> expedition.getExpeditionPrice().getCoinPrice());
            Actor start = field(script.getBuildingDialog(), "startButton");
            waitUntil(() -> "normal".equals(String.valueOf(fieldOf(start, "state"))), 5);
            click(start);
            frames(5);
            assertEquals(id, coins - price, (int) call(() -> game.gameData.getCash().getCount()));
            assertTrue(id, call(() -> expedition.getProgress().isRunning()));
            run(() -> game.gameData.getScheduler().completeTimer(expedition.getSchedulerKey()));
            frames(5);
            String item = call(() -> expedition.getProgress().getItemToClaim());
            assertNotNull(id, item);
            click(field(script.getBuildingDialog(), "claimBtn"));
            frames(5);
            assertTrue(id, call(() -> game.gameData.hasExplorable(item)));
        }
    }

    /** The uranium cave's last expedition: its story pages unlock with its timer, its claim completes the cave, which collapses. */
    @Test
    public void j35_pagesThenCaveCollapse() throws Exception {
        java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        run(() -> MessageDispatcher.register(new com.gartevik.demolisher.core.MessageObserver() {
            public String[] getMessages() {
                return new String[]{"EXPEDITION_PAGE_READ", "CAVE_COLLAPSED", "EXPEDITION_BUILDING_DESTROY"};
            }

            public void onMessage(String message, Object payload) {
                sent.add(message);
            }

            public com.gartevik.demolisher.core.MessageMode[] getModes() {
                return null;
            }
        }));
        ExpeditionBuildingScript expedition = (ExpeditionBuildingScript) script("uran_expedition_building");
        // The player looks at the building: the collapse plays on it while it is in view.
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).jumpToSegment(88));
        frames(10);
        open("uran_expedition_building");
        Object dialog = call(() -> expedition.getBuildingDialog());
        Actor start = field(dialog, "startButton");
        // The start button is back once the dialog has played out the last claim.
        waitUntil(() -> start.isVisible() && "normal".equals(String.valueOf(fieldOf(start, "state"))), 5);
        click(start);
        frames(5);
        assertEquals("reactor_plate", call(() -> expedition.getProgress().getExpeditionId()));
        // Halfway through its 900 s, the first of its two pages (one story page, the final text) is open.
        Actor next = field(dialog, "rightArrow");
        Label pagination = field(dialog, "paginationLabel");
        run(() -> game.gameData.getScheduler().delayTimer(expedition.getSchedulerKey(), 450));
        waitUntil(() -> next.isTouchable(), 5);
        click(next);
        frames(2);
        assertEquals("1 OF 2", call(() -> pagination.getText().toString()));
        assertTrue(sent.contains("EXPEDITION_PAGE_READ"));
        // Ended, the final page shows the item to claim; its claim completes the cave's last discovery.
        run(() -> game.gameData.getScheduler().delayTimer(expedition.getSchedulerKey(), 0));
        waitUntil(() -> !expedition.getProgress().isRunning(), 5);
        click(next);
        frames(2);
        assertEquals("2 OF 2", call(() -> pagination.getText().toString()));
        Actor reward = field(dialog, "rewardItem");
        assertTrue(call(() -> reward.isVisible()));
        click(field(dialog, "claimBtn"));
        frames(2);
        assertTrue(call(() -> game.gameData.isDiscoveryComplete("reactor_ruins")));
        assertTrue(sent.contains("CAVE_COLLAPSED"));
        assertFalse(call(() -> game.getGameScreen().uiRoot.isTouchable()));
        // The collapse plays for 25 s (its action timeline stepped on, half a second a step), then
        // the building and its segment are gone and the screen takes touches again.
        run(() -> {
            for (int i = 0; i < 80; i++)
                game.sceneLoader.getSystem(com.uwsoft.editor.renderer.systems.action.ActionSystem.class).update(0.5f);
        });
        waitUntil(() -> sent.contains("EXPEDITION_BUILDING_DESTROY"), 5);
        assertTrue(call(() -> game.getGameScreen().uiRoot.isTouchable()));
        assertFalse(call(() -> game.gameData.getOwnedBuildings().contains(expedition.getBuilding(), true)));
    }

    /** The post-modern cave collapses once all its finds are made; the mine locks its touches for the collapse, then takes them again. */
    @Test
    public void j36_caveCollapseGivesTheMineItsTouchesBack() throws Exception {
        ExpeditionBuildingScript expedition = (ExpeditionBuildingScript) script("expedition_building");
        run(() -> game.sceneLoader.getSystem(CameraModeSystem.class).jumpToSegment(4));
        frames(10);
        run(() -> {
            for (String item : new String[]{"old_radio", "city_map", "lab_notes", "lab_key"})
                if (!game.gameData.hasExplorable(item)) game.gameData.addExplorable(item);
            expedition.checkCaveCollapse();
        });
        assertFalse(call(() -> game.getGameScreen().resources.touchDown(240, 400, 0, 0)));
        run(() -> {
            for (int i = 0; i < 80; i++)
                game.sceneLoader.getSystem(com.uwsoft.editor.renderer.systems.action.ActionSystem.class).update(0.5f);
        });
        assertFalse(call(() -> game.gameData.getOwnedBuildings().contains(expedition.getBuilding(), true)));
        assertTrue(call(() -> game.getGameScreen().resources.touchDown(240, 400, 0, 0) & game.getGameScreen().resources.touchUp(240, 400, 0, 0)));
    }

    static Object fieldOf(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void j31_nightFallsAndSolarAndWindKeepPowering() throws Exception {
        com.gartevik.demolisher.bot.RainController clock = call(() -> game.sceneLoader.getSystem(com.gartevik.demolisher.bot.RainController.class));
        run(clock::resetToNoon);
        frames(2);
        assertEquals(0, call(clock::getNightFactor), 0f);
        // From noon the clock jumps to 22:00, where the night blends in over the next game minutes.
        run(clock::resetTimeOfDay);
        waitUntil(() -> clock.getNightFactor() > 0, 5);
        assertTrue(call(clock::getTimeOfDay) >= 22 * 3600);
        // The level-0 solar plant (10) and wind turbine (8) count into the balance, night or day,
        // beside the reactor's 20 while it burns.
        BuildingScript plant = script("nuclear_reactor_building");
        boolean reactor = call(() -> (Boolean) field(plant, "producing"));
        assertEquals(18 + (reactor ? 20 : 0), call(() -> electricity("producedElectricity")), 0.01f);
    }

    @Test
    public void j31_rainFillsWaterCollector() throws Exception {
        com.gartevik.demolisher.bot.RainController rain = call(() -> game.sceneLoader.getSystem(com.gartevik.demolisher.bot.RainController.class));
        if (!call(() -> rain.isRaining())) run(() -> rain.toggleRain());
        assertTrue(call(() -> rain.isRaining()));
        BasicBuildingDialog dialog = open("water_collector_building");
        int water = call(() -> game.gameData.getMaterialAmount("water-barell"));
        // Rain while the player was away fills the collector; Claim empties it into the materials.
        run(() -> MessageDispatcher.sendEmpty("OFFLINE_RAIN_EVENT"));
        click(dialog.getButton("Claim"));
        frames(5);
        assertTrue(call(() -> game.gameData.getMaterialAmount("water-barell")) > water);
    }

    @Test
    public void j34_mineBuildingsOverview() throws Exception {
        click(call(() -> game.getGameScreen().hud.getUiItem("mineBuildingsWidget")));
        frames(20);
        assertTrue(call(() -> game.dialogManager.miningMenuDialog.shown));
        java.util.List<?> entries = field(game.dialogManager.miningMenuDialog, "sortedEntries");
        // The mining station, the chemistry station and the oil pump.
        assertEquals(3, entries.size());
        // A filter replaces the rows: only the row shown still hears electricity changes.
        click(call(() -> ((CompositeActor) game.dialogManager.miningMenuDialog.getActor().getItem("countItem")).getItem("miningIcon")));
        frames(5);
        int listening = call(() -> {
            java.lang.reflect.Field instance = MessageDispatcher.class.getDeclaredField("instance");
            instance.setAccessible(true);
            java.util.HashMap<String, com.badlogic.gdx.utils.Array<Object>> observers = field(instance.get(null), "observers");
            int rows = 0;
            for (Object observer : observers.get("USING_ELECTRICITY_AMOUNT_CHANGED")) if (observer instanceof com.gartevik.demolisher.actorscripts.MiningInfoScript) rows++;
            return rows;
        });
        assertEquals(1, listening);
    }

    @Test
    public void j33_botLearnsAnAction() throws Exception {
        run(() -> game.gameData.addMaterial("trillium", 10, true));
        BasicBuildingDialog dialog = open("bot_building");
        click(dialog.getButton("Learn"));
        frames(10);
        Table table = field(game.dialogManager.builderActionListDialog, "itemTable");
        // The cards follow the unlearned actions in the data's order.
        int index = call(() -> {
            int i = 0;
            for (com.gartevik.demolisher.data.vo.botactions.BotActionData data : game.saveData.botActions.values()) {
                if (game.gameData.getBotSlot(0).learnedActions.contains(data.getId(), false)) continue;
                if (data.getId().equals("boost_smelting")) return i;
                i++;
            }
            return -1;
        });
        click(call(() -> ((CompositeActor) table.getChildren().get(index)).getItem("learnBtn")));
        frames(5);
        assertTrue(call(() -> game.gameData.getBotSlot(0).learnedActions.contains("boost_smelting", false)));
        assertEquals(8, (int) call(() -> game.gameData.getMaterialAmount("trillium")));
        // Renaming: the edit button opens the name field; its own edit button saves the name.
        click(field(dialog, "editButton"));
        frames(10);
        run(() -> {
            try {
                ((com.badlogic.gdx.scenes.scene2d.ui.TextField) field(game.dialogManager.editBotDialog, "nameField")).setText("Rusty");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(call(() -> (Actor) game.dialogManager.editBotDialog.getActor().getItem("editBtn")));
        frames(5);
        assertEquals("Rusty", call(() -> game.gameData.getBotSlot(0).name));
        // Assigning: Actions lists the learned actions; the smelting boost is given to the bot,
        // which boosts every smelter while it works it and heads for one.
        click(dialog.getButton("Actions"));
        frames(10);
        Table actions = field(game.dialogManager.builderLearnedActionListDialog, "table");
        String title = call(() -> game.saveData.botActions.get("boost_smelting").getTitle());
        click(call(() -> {
            for (Actor row : actions.getChildren())
                if (((Label) ((CompositeActor) row).getItem("name")).getText().toString().equals(title)) return row;
            throw new AssertionError("no row " + title);
        }));
        frames(5);
        assertEquals("boost_smelting", call(() -> game.gameData.getBotSlot(0).currentAction));
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer("bot_system_action_timer_0")));
        BuildingScript smelter = script("smelting_building");
        assertEquals(1.05f, call(() -> smelter.getBuilding().offlineExternalBoost), 0.001f);
        assertTrue(call(() -> game.sceneLoader.getSystem(com.gartevik.demolisher.bot.BotManager.class).getBot(0).behavior instanceof com.gartevik.demolisher.logic.abilities.SmeltingAbility));
        // Arrived at a smelter (one of the two, at random), the bot works it: it runs 1.2 times faster.
        waitUntil(() -> {
            for (BuildingScript b : game.sceneLoader.getSystem(BuildingManager.class).getBuildingsById("smelting_building"))
                if (b.getBoostMultiplier() > 1.1f) return true;
            return false;
        }, 20);
    }

    @Test
    public void j32_tradeAtTheTradePost() throws Exception {
        BasicBuildingDialog dialog = open("trade_building");
        TradeBuildingScript script = (TradeBuildingScript) script("trade_building");
        click(dialog.getButton("Locations"));
        frames(10);
        Table table = field(game.dialogManager.tradeLocationsListDialog, "table");
        assertTrue(call(() -> table.getChildren().size) >= 2);
        click(call(() -> ((CompositeActor) table.getChildren().first()).getItem("selectBtn")));
        frames(5);
        click(field(dialog, "openButton"));
        frames(5);
        assertFalse(call(() -> script.getTradeState().getCurrentLocation()).isEmpty());
        assertTrue(call(() -> game.gameData.getScheduler().hasTimer(script.getTimerName())));
        // Trading: the location's first item is sold for its price.
        click(dialog.getButton("Trade"));
        frames(10);
        String item = call(() -> script.getTradeLocation().items.get(0));
        run(() -> game.gameData.addMaterial(item, 3, true));
        Object sellItem = field(game.dialogManager.tradeItemsListDialog, "selectedItemScript");
        run(() -> ((com.gartevik.demolisher.actorscripts.MaterialSellItemScript) sellItem).setMaterial(item, script.getTradeCost(item)));
        int unit = call(() -> script.getTradeCost(item));
        Actor sell = field(sellItem, "sellButton");
        // Counted around the sale alone: the smelter's copper bars and the crafter's circuits change the item's total meanwhile.
        run(() -> {
            int held = game.gameData.getMaterialAmount(item);
            int coins = game.gameData.getCash().getCount();
            fireClick(sell);
            int sold = held - game.gameData.getMaterialAmount(item);
            assertTrue(sold > 0);
            assertEquals(coins + unit * sold, game.gameData.getCash().getCount());
        });
    }

    @Test
    public void k_boostRefusedWithoutCrystals() throws Exception {
        BasicBuildingDialog dialog = open("chemistry_building");
        int crystals = call(() -> game.gameData.getCrystals());
        run(() -> game.gameData.spendCrystals(crystals - 5, "TEST"));
        click(dialog.getButton("Boost"));
        frames(20);
        click(call(() -> (CompositeActor) game.dialogManager.applyBoostDialog.getActor().getItem("setBtn")));
        frames(10);
        assertEquals(5, (int) call(() -> game.gameData.getCrystals()));
        BuildingScript lab = script("chemistry_building");
        assertFalse(call(() -> lab.isBoostActive()));
        assertTrue(call(() -> game.dialogManager.okConfirmDialog.shown));
        run(() -> game.dialogManager.okConfirmDialog.close());
        run(() -> game.gameData.addCrystals(crystals - 5, "TEST"));
    }

    @Test
    public void k_recipeWaitsForItsIngredients() throws Exception {
        BasicBuildingDialog dialog = open("smelting_building");
        RecipeBuildingScript script = (RecipeBuildingScript) script("smelting_building");
        click(dialog.getButton("Smelt"));
        frames(10);
        Table table = field(game.dialogManager.recipeListDialog, "table");
        Actor choose = call(() -> ((CompositeActor) card(table, "iron-bar").getItem("chooseView")).getItem("chooseBtn"));
        // In one go, with no other recipe of the game finishing between: the iron goes, the copper bars that
        // job 27 left running in the one slot stop (without a refund), and an iron bar, which needs 5 iron the
        // player has none of, is chosen: nothing is taken and no timer runs.
        run(() -> {
            game.gameData.removeMaterial("iron", game.gameData.getMaterialAmount("iron"));
            game.gameData.getScheduler().cancelTimer(script.recipeIds[0]);
            script.abortRecipe(0);
            int coal = game.gameData.getMaterialAmount("coal");
            fireClick(choose);
            assertEquals(coal, game.gameData.getMaterialAmount("coal"));
            assertFalse(game.gameData.getScheduler().hasTimer(script.recipeIds[0]));
            assertEquals("iron-bar", script.getRecipeName(0));
        });
    }

    /** A timer whose listener stops it and starts the next one, as a production restart does: the next one still ends. */
    @Test
    public void l_timerStartedWhileItsPredecessorEndsRuns() throws Exception {
        boolean[] ended = new boolean[1];
        run(() -> game.gameData.getScheduler().addTimer("first_job", 1, key -> {
            game.gameData.getScheduler().cancelTimer("first_job");
            game.gameData.getScheduler().addTimer("next_job", 1, next -> ended[0] = true);
        }));
        waitUntil(() -> ended[0], 10);
    }
}
