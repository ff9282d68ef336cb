package com.gartevik.demolisher.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.gpgs.PlayerPredictedStats;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.gartevik.demolisher.actorscripts.MaterialSlotScript;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Jobs 36-46 and 76 from the game screen, through the game as the desktop start joins it. */
public class ShopJobsTest {
    private static MainGame game;
    private static final List<String> sent = new ArrayList<>();

    static CrystalCounter count(int n) {
        CrystalCounter c = new CrystalCounter();
        c.addCrystals(n);
        return c;
    }

    @BeforeClass
    public static void start() throws Exception {
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.cash = count(1000);
            save.crystals = count(1000);
            save.materials.put("coal", count(50));
            save.materials.put("dust", count(25));
            save.materials.put("iron", count(10));
            save.materials.put("copper-bar", count(4));
            save.explorables.add("old_radio");
            save.explorables.add("city_map");
        });
        DesktopGame.run(() -> MessageDispatcher.register(new MessageObserver() {
            public String[] getMessages() {
                return new String[]{"PURCHASE_PRODUCT", "WATCH_VIDEO_CHEST", "ITEM_SOLD", "RESOURCE_SEEN",
                        "WAREHOUSE_DIALOG_SHOWN", "VOX_PLAYBACK_STARTED", "CHEST_AMOUNT_CHANGED", "SHOW_OFFER_WALL"};
            }

            public void onMessage(String message, Object payload) {
                sent.add(message + (payload instanceof String ? " " + payload : ""));
            }

            public MessageMode[] getModes() {
                return new MessageMode[0];
            }
        }));
        DesktopGame.frames(10);
    }

    /** A touch on the middle of the actor through the input processor the game screen set. */
    private static void tap(Actor actor) throws Exception {
        DesktopGame.run(() -> {
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /** A touch on the middle of an item of a dialog's list, given to the item itself. */
    private static void click(Actor actor) throws Exception {
        DesktopGame.run(() -> {
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            for (com.badlogic.gdx.scenes.scene2d.InputEvent.Type type : new com.badlogic.gdx.scenes.scene2d.InputEvent.Type[]{
                    com.badlogic.gdx.scenes.scene2d.InputEvent.Type.touchDown, com.badlogic.gdx.scenes.scene2d.InputEvent.Type.touchUp}) {
                com.badlogic.gdx.scenes.scene2d.InputEvent event = new com.badlogic.gdx.scenes.scene2d.InputEvent();
                event.setType(type);
                event.setStage(actor.getStage());
                event.setStageX(point.x);
                event.setStageY(point.y);
                event.setPointer(0);
                event.setButton(0);
                actor.fire(event);
            }
        });
    }

    private static <T extends Actor> T item(CompositeActor parent, String name) {
        return (T) parent.getItem(name);
    }

    private static void selectTab(int index) throws Exception {
        TabGroup<?> tabs = DesktopGame.field(game.dialogManager.warehouseDialog, "tabs");
        DesktopGame.run(() -> tabs.selectTab(index));
    }

    private static void openWarehouse() throws Exception {
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        tap(game.getGameScreen().hud.getUiItem("warehouseBtn"));
        DesktopGame.waitUntil(() -> game.dialogManager.warehouseDialog.shown, 10);
        DesktopGame.frames(40);
    }

    private static int material(String id) throws Exception {
        return DesktopGame.call(() -> game.gameData.getMaterialAmount(id));
    }

    private static int total() throws Exception {
        return DesktopGame.call(() -> {
            int sum = 0;
            for (CrystalCounter c : game.gameData.getMaterials().values()) sum += c.getCount();
            return sum;
        });
    }

    private static boolean revealed(Object chestScript) {
        try {
            return DesktopGame.<Boolean>field(chestScript, "itemsRevealed");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int crystals() throws Exception {
        return DesktopGame.call(() -> game.gameData.getCrystals());
    }

    private static Actor slot(String id) throws Exception {
        HashMap<String, MaterialSlotScript> scripts = DesktopGame.field(game.dialogManager.warehouseDialog, "itemScripts");
        return scripts.get(id).getActor();
    }

    private static boolean listed(String id) throws Exception {
        com.badlogic.gdx.utils.Array<String> keys = DesktopGame.field(game.dialogManager.warehouseDialog, "selectedKeys");
        return DesktopGame.call(() -> keys.contains(id, false));
    }

    @Test
    public void job36WarehouseListsTagsMarksSeenAndSellsForCoins() throws Exception {
        DesktopGame.run(() -> game.gameData.addMaterial("gold", 5));
        assertTrue(DesktopGame.call(() -> game.gameData.isMaterialNew("gold")));
        openWarehouse();
        selectTab(0);
        assertTrue(sent.contains("WAREHOUSE_DIALOG_SHOWN"));
        assertTrue(sent.contains("RESOURCE_SEEN"));
        assertFalse(DesktopGame.call(() -> game.gameData.isMaterialNew("gold")));
        assertTrue(listed("iron") && listed("copper-bar"));

        CompositeActor tags = DesktopGame.field(game.dialogManager.warehouseDialog, "tagsContainer");
        click(tags.getChildren().get(0));
        assertTrue(listed("iron"));
        assertFalse(listed("copper-bar"));
        click(tags.getChildren().get(0));
        assertTrue(listed("copper-bar"));

        click(slot("iron"));
        int coins = DesktopGame.call(() -> game.gameData.getCash().getCount());
        click(game.dialogManager.warehouseDialog.selectedItemScript.sellButton);
        assertEquals(0, material("iron"));
        assertEquals(coins + 10 * 4, (int) DesktopGame.call(() -> game.gameData.getCash().getCount()));
        assertTrue(sent.contains("ITEM_SOLD"));
        assertFalse(listed("iron"));
    }

    @Test
    public void job37DustBecomesARareItemAndBack() throws Exception {
        openWarehouse();
        selectTab(1);
        click(slot("moonstone"));
        CompositeActor rare = DesktopGame.field(game.dialogManager.warehouseDialog, "selectedRareActor");
        int dust = material("dust");
        int moonstone = material("moonstone");
        click(item(rare, "createBtn"));
        assertEquals(moonstone + dust / 10, material("moonstone"));
        assertEquals(dust % 10, material("dust"));

        click(item(rare, "swapBtn"));
        click(item(rare, "destroyBtn"));
        assertEquals(0, material("moonstone"));
        assertEquals(dust % 10 + moonstone + dust / 10, material("dust"));
    }

    private static CompositeActor find(com.badlogic.gdx.scenes.scene2d.Group group, String child) {
        for (Actor a : group.getChildren()) {
            if (a instanceof CompositeActor && ((CompositeActor) a).getItem(child) != null) return (CompositeActor) a;
            if (a instanceof com.badlogic.gdx.scenes.scene2d.Group) {
                CompositeActor found = find((com.badlogic.gdx.scenes.scene2d.Group) a, child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void job39ChestsTabOpensTheFirstChestIntoItsRewards() throws Exception {
        DesktopGame.run(() -> {
            game.gameData.addChest(game.saveData.chestListings.get("basic").getChest());
            game.gameData.addChest(game.saveData.chestListings.get("rare").getChest());
            game.gameData.addChest(game.saveData.chestListings.get("legendary").getChest());
        });
        int owned = total();
        openWarehouse();
        selectTab(3);
        DesktopGame.frames(10);
        // The chests tab opens the first chest: it is taken from the save and its items added.
        assertEquals(2, (int) DesktopGame.call(() -> game.gameData.getChests().size));
        assertTrue(total() >= owned + 30);
        assertTrue(sent.contains("CHEST_AMOUNT_CHANGED"));
        assertTrue(game.dialogManager.warehouseDialog.shown);
    }
}
