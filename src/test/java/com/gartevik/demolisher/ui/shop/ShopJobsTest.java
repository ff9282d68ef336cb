/*
 * Plays the warehouse, shop, chest, rewarded-video, reward-cage and offline-earnings flows by
 * tapping UI actors of one started game, then checks save state and the messages collected in
 * sent. The class fixture starts the game once with 1000 cash, 1000 crystals, level 26, some coal,
 * dust, iron and copper-bar, and two explorables. The class sets no method order, so each test
 * reads its balances right before acting and asserts changes against that snapshot. Host answers
 * arrive through host(). Purchases and video rewards change state only on a success message, never
 * on the request itself or on a failure.
 */
package com.gartevik.demolisher.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.gartevik.demolisher.actorscripts.MaterialSlotScript;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.*;

/** Jobs 36-40, 42-44 and 46 from the game screen, through the game as the desktop start joins it. */
public class ShopJobsTest extends ShopTestBase {
    @BeforeClass
    public static void startGame() throws Exception {
        start(save -> {
            save.cash = count(1000);
            save.crystals = count(1000);
            // Level 26 sets the basic-chest amount checked in chestRewardsFollowTheChestsType,
            // which is more than the amount at level 10 or below.
            save.currentLevel = 26;
            save.materials.put("coal", count(50));
            save.materials.put("dust", count(25));
            save.materials.put("iron", count(10));
            save.materials.put("copper-bar", count(4));
            // The two explorables give the discoveries tab rows, and job38 plays the old_radio
            // voice from one of them.
            save.explorables.add("old_radio");
            save.explorables.add("city_map");
        });
    }

    @Test
    public void job36WarehouseListsTagsMarksSeenAndSellsForCoins() throws Exception {
        // Newly added gold is flagged new until the warehouse shows it.
        DesktopGame.run(() -> game.gameData.addMaterial("gold", 5));
        assertTrue(DesktopGame.call(() -> game.gameData.isMaterialNew("gold")));
        openWarehouse();
        selectTab(0);
        assertTrue(sent.contains("WAREHOUSE_DIALOG_SHOWN"));
        assertTrue(sent.contains("RESOURCE_SEEN"));
        // Opening the warehouse and selecting tab 0 clears the new flag and sends RESOURCE_SEEN.
        assertFalse(DesktopGame.call(() -> game.gameData.isMaterialNew("gold")));
        assertTrue(listed("iron") && listed("copper-bar"));

        CompositeActor tags = DesktopGame.field(game.dialogManager.warehouseDialog, "tagsContainer");
        // Tapping the first tag filters the list so iron stays and copper-bar drops out, and a
        // second tap on the same tag brings copper-bar back.
        tap(tags.getChildren().get(0));
        assertTrue(listed("iron"));
        assertFalse(listed("copper-bar"));
        tap(tags.getChildren().get(0));
        assertTrue(listed("copper-bar"));

        tap(slot("iron"));
        int coins = DesktopGame.call(() -> game.gameData.getCash().getCount());
        tap(game.dialogManager.warehouseDialog.selectedItemScript.sellButton);
        assertEquals(0, material("iron"));
        // All 10 iron from the fixture are sold, so the expected gain is 10 × 4 = 40 coins, and
        // iron leaves the list once its count reaches zero.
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
        // Creating turns each 10 dust into one moonstone, so the fixture's 25 dust gives 2
        // moonstone and leaves 5 dust.
        assertEquals(moonstone + dust / 10, material("moonstone"));
        assertEquals(dust % 10, material("dust"));

        tap(item(rare, "swapBtn"));
        tap(item(rare, "destroyBtn"));
        assertEquals(0, material("moonstone"));
        // Destroying returns one dust per moonstone. With 0 moonstone before and 25 dust, that is
        // 5 + 0 + 2 = 7 dust.
        assertEquals(dust % 10 + moonstone + dust / 10, material("dust"));
    }

    /**
     * Depth-first search in child order that returns the first CompositeActor having an item named
     * child, or null if none matches. Any Group child without a match is searched recursively,
     * including a CompositeActor that lacks the item.
     */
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
        // The table's rows are searched inside DesktopGame.call, so the walk happens through the
        // same call used for every other game-state read.
        CompositeActor row = DesktopGame.call(() -> find(table, "fullView"));
        assertNotNull("the complete discovery is listed", row);
        CompositeActor fullView = item(row, "fullView");
        CompositeActor fullInfo = item(row, "fullInfo");
        tap(item(fullView, "infoBtn"));
        // Waits until the info panel is both visible and at full scale before tapping its media
        // button, with the limit passed as 5.
        DesktopGame.waitUntil(() -> fullInfo.isVisible() && fullInfo.getScaleX() == 1, 5);
        tap(item(fullInfo, "mediaBtn"));
        assertTrue(sent.contains("VOX_PLAYBACK_STARTED vox_old_radio"));
        CompositeActor subtitles = (CompositeActor) game.getGameScreen().hud.getUiItem("subtitles");
        DesktopGame.waitUntil(subtitles::isVisible, 5);
        // The subtitle label must show the localized first subtitle line of the old radio voice.
        assertEquals(DesktopGame.call(() -> MessageDispatcher.localize("$SUB_OLD_RADIO_1")),
                DesktopGame.call(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Label) subtitles.getItem("lbl")).getText().toString()));
        // A second tap on the media button stops playback and hides the subtitles at once.
        tap(item(fullInfo, "mediaBtn"));
        assertFalse(DesktopGame.call(subtitles::isVisible));
    }

    @Test
    public void job39ChestsOpenIntoTheirRewards() throws Exception {
        DesktopGame.run(() -> {
            // Adds one chest each of basic, rare and legendary, so three chests are queued before
            // the chests tab opens.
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
            // Opening the tab has already taken the first chest, so the loop sees 2, 1 and then 0
            // chests left.
            assertEquals(left, (int) DesktopGame.call(() -> game.gameData.getChests().size));
            // Each pass waits for the chest to be revealed, taps to open it, waits again, then
            // taps to move on to the next chest.
            DesktopGame.waitUntil(() -> revealed(script), 10);
            tap(view);
            DesktopGame.waitUntil(() -> revealed(script), 15);
            tap(view);
        }
        // A lower bound made of 30 + 14 + 30 items from the three chests, on top of the total
        // before they were added.
        assertTrue(total() >= owned + 30 + 14 + 30);
        assertTrue(sent.contains("CHEST_AMOUNT_CHANGED"));
        assertTrue(game.dialogManager.warehouseDialog.shown);
    }

    @Test
    public void job40CrystalPackPurchaseLeavesTheGameAndTheHostsAnswerIsApplied() throws Exception {
        String pack = "com.dralevia.deeptown.crystals_0";
        openShop();
        CompositeActor packs = DesktopGame.field(game.dialogManager.shopDialog, "packsActor");
        scrollTo(item(packs, "pack_0"));
        int before = crystals();
        tap(item(packs, "pack_0"));
        assertTrue(sent.contains("PURCHASE_PRODUCT " + pack));
        // The purchase request alone grants nothing; crystals change only on the host's answer.
        assertEquals("nothing without the host's answer", before, crystals());

        host("PURCHASE_ERROR", pack);
        assertEquals(before, crystals());
        assertFalse(DesktopGame.call(() -> game.gameData.isPurchased(pack)));

        host("PURCHASE_SUCCESSFUL", pack);
        // A successful answer adds the pack's 100 crystals and marks the pack as purchased.
        assertEquals(before + 100, crystals());
        assertTrue(DesktopGame.call(() -> game.gameData.isPurchased(pack)));
    }

    @Test
    public void job42CrystalsBuyChestsCoinsAndTheOfflineBoostAndAreRefusedWhenShort() throws Exception {
        openShop();
        CompositeActor chests = DesktopGame.field(game.dialogManager.shopDialog, "chestsActor");
        scrollTo(item(chests, "chest_1"));
        int crystals = crystals();
        int owned = DesktopGame.call(() -> game.gameData.getChests().size);
        tap(item(chests, "chest_1"));
        DesktopGame.waitUntil(() -> game.dialogManager.confirmPurchaseDialog.shown, 5);
        // Runs 30 more frames after the dialog is shown before the buy button is tapped.
        DesktopGame.frames(30);
        CompositeActor buy = item(game.dialogManager.confirmPurchaseDialog.getActor(), "buyBtn");
        tap(buy);
        // The rare chest costs 50 crystals and adds one chest.
        assertEquals("the rare chest's sale price", crystals - 50, crystals());
        assertEquals(owned + 1, (int) DesktopGame.call(() -> game.gameData.getChests().size));

        openShop();
        CompositeActor coinPack = DesktopGame.field(game.dialogManager.shopDialog, "coinPackActor");
        scrollTo(item(coinPack, "buyBtn"));
        int cash = DesktopGame.call(() -> game.gameData.getCash().getCount());
        tap(item(coinPack, "buyBtn"));
        DesktopGame.waitUntil(() -> game.dialogManager.confirmDialog.shown, 5);
        DesktopGame.frames(30);
        tap(item(game.dialogManager.confirmDialog.getActor(), "confirmBtn"));
        // The coin pack costs a further 20 crystals, on top of the 50 spent on the chest.
        assertEquals(crystals - 50 - 20, crystals());
        assertTrue(DesktopGame.call(() -> game.gameData.getCash().getCount()) > cash);

        // Short of crystals: the chest dialog's buy button is disabled, the boost is refused.
        DesktopGame.run(() -> game.gameData.spendCrystals(game.gameData.getCrystals() - 10, "TEST"));
        openShop();
        scrollTo(item(chests, "chest_2"));
        owned = DesktopGame.call(() -> game.gameData.getChests().size);
        tap(item(chests, "chest_2"));
        DesktopGame.waitUntil(() -> game.dialogManager.confirmPurchaseDialog.shown, 5);
        DesktopGame.frames(30);
        // buy is the confirm dialog's button found in the first purchase, so this checks that the
        // same actor is now disabled.
        assertEquals(com.badlogic.gdx.scenes.scene2d.Touchable.disabled, buy.getTouchable());
        tap(buy);
        assertEquals(10, crystals());
        assertEquals(owned, (int) DesktopGame.call(() -> game.gameData.getChests().size));
        openShop();
        CompositeActor boost = DesktopGame.field(game.dialogManager.shopDialog, "offlineBoostActor");
        scrollTo(item(boost, "buyBtn"));
        tap(item(boost, "buyBtn"));
        assertEquals(10, crystals());
        assertTrue(game.dialogManager.infoDialog.shown);
        // The refused boost starts no boost timer and shows the info dialog.
        assertFalse(DesktopGame.call(() -> game.gameData.getScheduler().hasTimer("OFFLINE_MINING_BOOS_TIME_KEY")));

        // Adding 100 to the 10 left makes 110, and the boost costs 100, leaving 10 again.
        DesktopGame.run(() -> game.gameData.addCrystals(100, "TEST"));
        openShop();
        scrollTo(item(boost, "buyBtn"));
        tap(item(boost, "buyBtn"));
        assertEquals(10, crystals());
        com.gartevik.demolisher.data.vo.SaveData save = DesktopGame.field(game.gameData, "saveData");
        // The bought boost doubles the speed of all mining buildings.
        assertEquals(2f, save.allMiningBuildingSpeedMultilier, 0f);
        float left = DesktopGame.call(() -> game.gameData.getScheduler().getRemainingTime("OFFLINE_MINING_BOOS_TIME_KEY"));
        // The boost timer runs 4 × 3600 = 14400 seconds, give or take 60.
        assertEquals("the boost lasts its hours", 4 * 3600f, left, 60f);
    }

    @Test
    public void job43FreeChestForARewardedVideoWithItsCountAndCooldown() throws Exception {
        // The desktop has no videos: the HUD's free-chest ask stays out of view.
        assertFalse(DesktopGame.call(() -> MainGame.platformBridge.isRewardedVideoAvailable()));
        DesktopGame.run(() -> game.getGameScreen().hud.videoGiftWidget.show());
        Actor ask = game.getGameScreen().hud.getUiItem("videoGiftWidget");
        DesktopGame.frames(30);
        // With no video available, the widget's right edge stays at or left of x = 0, off screen.
        assertTrue(DesktopGame.call(() -> ask.getX() + ask.getWidth() <= 0));
        openShop();
        CompositeActor chests = DesktopGame.field(game.dialogManager.shopDialog, "chestsActor");
        scrollTo(item(chests, "chest_0"));
        sent.clear();
        tap(item(chests, "chest_0"));
        // Exactly one video request is sent for the basic chest, so one tap does not produce a
        // duplicate request.
        assertEquals(1, sent.stream().filter(m -> m.equals("WATCH_VIDEO_CHEST BASIC_CHEST_RV")).count());
        int owned = DesktopGame.call(() -> game.gameData.getChests().size);

        // A failed video grants no chest and shows the info dialog.
        host("REWARDED_VIDEO_SHOW_FAIL", "BASIC_CHEST_RV");
        assertTrue(game.dialogManager.infoDialog.shown);
        assertEquals(owned, (int) DesktopGame.call(() -> game.gameData.getChests().size));

        // Each watched video gives a basic chest; the fifth starts the cooldown of next_video_chest_time.
        for (int watched = 1; watched <= 5; watched++) {
            // No cooldown timer exists before each of the five rewards, so every one of them is
            // granted.
            assertFalse(DesktopGame.call(() -> game.gameData.getScheduler().hasTimer("chestVideoTimerName")));
            host("REWARD_WATCH_VIDEO_CHEST", "BASIC_CHEST_RV");
            assertEquals(owned + watched, (int) DesktopGame.call(() -> game.gameData.getChests().size));
        }
        // After the fifth reward the cooldown timer runs 600 seconds, give or take 5.
        assertEquals(600f, DesktopGame.call(() -> game.gameData.getScheduler().getRemainingTime("chestVideoTimerName")), 5f);
        // The last chest in the save is a basic chest.
        assertEquals("basic", DesktopGame.call(() -> game.gameData.getChests().peek().getType()));
        openShop();
        scrollTo(item(chests, "chest_0"));
        sent.clear();
        tap(item(chests, "chest_0"));
        assertFalse("no video while the cooldown runs", sent.contains("WATCH_VIDEO_CHEST BASIC_CHEST_RV"));
    }

    @Test
    public void job44RewardCageGivesItsRewardOnlyForAWatchedVideo() throws Exception {
        // The desktop has no videos, so a destroyed block shows no cage.
        host("BLOCK_DESTROYED_NO_TRIGGER", null);
        assertFalse(game.dialogManager.rewardCageDialog.shown);

        // Where the host has a video the cage shows; its claim asks the host for one.
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        float chance = DesktopGame.call(() -> game.gameData.getCageChance());
        DesktopGame.run(() -> game.dialogManager.rewardCageDialog.showReward("coin", 300));
        // Showing the cage halves the cage chance and starts the cage show timer.
        assertEquals(chance / 2, DesktopGame.call(() -> game.gameData.getCageChance()), 0.001f);
        assertTrue(DesktopGame.call(() -> game.gameData.getScheduler().hasTimer("REWARD_CAGE_SHOW_TIMER_KEY")));
        // Waits two seconds of real time before the claim tap.
        Thread.sleep(2000);
        int cash = DesktopGame.call(() -> game.gameData.getCash().getCount());
        sent.clear();
        tap(item(game.dialogManager.rewardCageDialog.getActor(), "claimBtn"));
        assertTrue(sent.contains("WATCH_VIDEO_CHEST CAGE_CHEST_RV"));
        // The claim tap only asks the host for a video; no coins are added until the reward
        // message arrives.
        assertEquals(cash, (int) DesktopGame.call(() -> game.gameData.getCash().getCount()));
        host("REWARD_WATCH_VIDEO_CHEST", "CAGE_CHEST_RV");
        // The reward message grants the cage's 300 coins and the cage dialog then closes.
        assertEquals(cash + 300, (int) DesktopGame.call(() -> game.gameData.getCash().getCount()));
        DesktopGame.waitUntil(() -> !game.dialogManager.rewardCageDialog.shown, 5);

        DesktopGame.run(() -> game.dialogManager.rewardCageDialog.showReward("coal", 1));
        int coal = material("coal");
        // A failed video closes the cage, shows the info dialog and grants no coal.
        host("REWARDED_VIDEO_SHOW_FAIL", "CAGE_CHEST_RV");
        assertFalse(game.dialogManager.rewardCageDialog.shown);
        assertTrue(game.dialogManager.infoDialog.shown);
        assertEquals(coal, material("coal"));
    }

    @Test
    public void job46OfflineEarningsDoubleForCrystals() throws Exception {
        DesktopGame.run(() -> game.dialogManager.closeAllDialogs());
        DesktopGame.run(() -> game.gameData.addCrystals(100, "TEST"));
        int coal = material("coal");
        int crystals = crystals();
        // What the mine earned while the game was away, as the catching-up scheduler reports it.
        DesktopGame.run(() -> {
            // Reports 3000 coal as earned, which opens the offline earnings dialog.
            game.particleEffects.onMaterialAdded("coal", 3000);
            game.particleEffects.start();
        });
        assertTrue(game.dialogManager.offlineResMultiplierDialog.shown);
        Thread.sleep(1000);
        tap(item(game.dialogManager.offlineResMultiplierDialog.getActor(), "buyBtn"));
        // Buying costs 5 crystals, and coal ends 3000 above the snapshot taken before the earnings
        // were reported.
        assertEquals("res_double_dialog_min_val", crystals - 5, crystals());
        assertEquals(coal + 3000, material("coal"));
        assertFalse(game.dialogManager.offlineResMultiplierDialog.shown);
    }

    @Test
    public void chestRewardsFollowTheChestsType() throws Exception {
        DesktopGame.run(() -> {
            java.util.HashMap<String, Integer> rare = com.gartevik.demolisher.logic.chest.ChestRewards.generate(game.saveData.chestListings.get("legendary").getChest());
            // A legendary chest yields 30 items in at most 5 kinds, and every kind is tagged rare.
            assertEquals(30, rare.values().stream().mapToInt(Integer::intValue).sum());
            assertTrue(rare.size() <= 5);
            for (String id : rare.keySet()) assertTrue(id, game.saveData.materials.get(id).getTags().contains("rare", false));

            java.util.HashMap<String, Integer> basic = com.gartevik.demolisher.logic.chest.ChestRewards.generate(game.saveData.chestListings.get("basic").getChest());
            int rares = 0, others = 0;
            for (String id : basic.keySet()) {
                if (game.saveData.materials.get(id).getTags().contains("rare", false)) rares += basic.get(id);
                else others += basic.get(id);
            }
            int level = game.gameData.getCurrentLevel();
            // Non-rare basic items scale with level: at the fixture's level 26 that is 30 × (26 /
            // 20 + 2) = 30 × 3 = 90, and at level 10 or below it is 30.
            assertEquals("matQuantity, more past level 10", 30 * (level > 10 ? level / 20 + 2 : 1), others);
            // A basic chest holds at most one rare item.
            assertTrue(rares <= 1);
        });
    }
}
