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
    static MainGame game;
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
    static void tap(Actor actor) throws Exception {
        DesktopGame.run(() -> {
            com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            actor.getStage().stageToScreenCoordinates(point);
            com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    static <T extends Actor> T item(CompositeActor parent, String name) {
        return (T) parent.getItem(name);
    }

    static void selectTab(int index) throws Exception {
        TabGroup<?> tabs = DesktopGame.field(game.dialogManager.warehouseDialog, "tabs");
        DesktopGame.run(() -> tabs.selectTab(index));
    }

    static void openWarehouse() throws Exception {
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        tap(game.getGameScreen().hud.getUiItem("warehouseBtn"));
        DesktopGame.waitUntil(() -> game.dialogManager.warehouseDialog.shown, 10);
        DesktopGame.frames(40);
    }

    static int material(String id) throws Exception {
        return DesktopGame.call(() -> game.gameData.getMaterialAmount(id));
    }

    static int total() throws Exception {
        return DesktopGame.call(() -> {
            int sum = 0;
            for (CrystalCounter c : game.gameData.getMaterials().values()) sum += c.getCount();
            return sum;
        });
    }

    static boolean revealed(Object chestScript) {
        try {
            return DesktopGame.<Boolean>field(chestScript, "itemsRevealed");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int crystals() throws Exception {
        return DesktopGame.call(() -> game.gameData.getCrystals());
    }

    static Actor slot(String id) throws Exception {
        HashMap<String, MaterialSlotScript> scripts = DesktopGame.field(game.dialogManager.warehouseDialog, "itemScripts");
        return scripts.get(id).getActor();
    }

    static boolean listed(String id) throws Exception {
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
        tap(tags.getChildren().get(0));
        assertTrue(listed("iron"));
        assertFalse(listed("copper-bar"));
        tap(tags.getChildren().get(0));
        assertTrue(listed("copper-bar"));

        tap(slot("iron"));
        int coins = DesktopGame.call(() -> game.gameData.getCash().getCount());
        tap(game.dialogManager.warehouseDialog.selectedItemScript.sellButton);
        assertEquals(0, material("iron"));
        assertEquals(coins + 10 * 4, (int) DesktopGame.call(() -> game.gameData.getCash().getCount()));
        assertTrue(sent.contains("ITEM_SOLD"));
        assertFalse(listed("iron"));
    }

    @Test
    public void job37DustBecomesARareItemAndBack() throws Exception {
        openWarehouse();
        selectTab(1);
        tap(slot("moonstone"));
        CompositeActor rare = DesktopGame.field(game.dialogManager.warehouseDialog, "selectedRareActor");
        int dust = material("dust");
        int moonstone = material("moonstone");
        tap(item(rare, "createBtn"));
        assertEquals(moonstone + dust / 10, material("moonstone"));
        assertEquals(dust % 10, material("dust"));

        tap(item(rare, "swapBtn"));
        tap(item(rare, "destroyBtn"));
        assertEquals(0, material("moonstone"));
        assertEquals(dust % 10 + moonstone + dust / 10, material("dust"));
    }

    static CompositeActor find(com.badlogic.gdx.scenes.scene2d.Group group, String child) {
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
    public void job38DiscoveryPlaysItsVoiceWithSubtitles() throws Exception {
        openWarehouse();
        selectTab(2);
        com.badlogic.gdx.scenes.scene2d.ui.Table table = DesktopGame.field(game.dialogManager.warehouseDialog, "table");
        CompositeActor row = DesktopGame.call(() -> find(table, "fullView"));
        assertNotNull("the complete discovery is listed", row);
        CompositeActor fullView = item(row, "fullView");
        CompositeActor fullInfo = item(row, "fullInfo");
        tap(item(fullView, "infoBtn"));
        DesktopGame.waitUntil(() -> fullInfo.isVisible() && fullInfo.getScaleX() == 1, 5);
        tap(item(fullInfo, "mediaBtn"));
        assertTrue(sent.contains("VOX_PLAYBACK_STARTED vox_old_radio"));
        CompositeActor subtitles = (CompositeActor) game.getGameScreen().hud.getUiItem("subtitles");
        DesktopGame.waitUntil(subtitles::isVisible, 5);
        assertEquals(DesktopGame.call(() -> MessageDispatcher.localize("$SUB_OLD_RADIO_1")),
                DesktopGame.call(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Label) subtitles.getItem("lbl")).getText().toString()));
        tap(item(fullInfo, "mediaBtn"));
        assertFalse(DesktopGame.call(subtitles::isVisible));
    }

    @Test
    public void job39ChestsOpenIntoTheirRewards() throws Exception {
        DesktopGame.run(() -> {
            game.gameData.addChest(game.saveData.chestListings.get("basic").getChest());
            game.gameData.addChest(game.saveData.chestListings.get("rare").getChest());
            game.gameData.addChest(game.saveData.chestListings.get("legendary").getChest());
        });
        int owned = total();
        openWarehouse();
        selectTab(3);
        com.badlogic.gdx.scenes.scene2d.ui.Table table = DesktopGame.field(game.dialogManager.warehouseDialog, "table");
        CompositeActor view = DesktopGame.call(() -> find(table, "chestContainer"));
        Object script = view.getScripts().get(0);
        // The chests tab takes the first chest from the save and adds its items; each tap opens
        // the chest shown, the next tap moves on to the next chest.
        for (int left = 2; left >= 0; left--) {
            assertEquals(left, (int) DesktopGame.call(() -> game.gameData.getChests().size));
            DesktopGame.waitUntil(() -> revealed(script), 10);
            tap(view);
            DesktopGame.waitUntil(() -> revealed(script), 15);
            tap(view);
        }
        assertTrue(total() >= owned + 30 + 14 + 30);
        assertTrue(sent.contains("CHEST_AMOUNT_CHANGED"));
        assertTrue(game.dialogManager.warehouseDialog.shown);
    }
}
