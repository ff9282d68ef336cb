/*
 * Drives one running desktop game through timed offers: host() feeds it the host's messages,
 * DesktopGame.call reads its state, and sent collects what the game sends back. The class fixture
 * starts a single game for every test, with 100 crystals, 1000 cash and mine segment 24, so all
 * tests share one save. NAME_ASCENDING runs job41 before job76 and both before the timer test.
 * job76 depends on this order, because special_pack, bought in job41, must still be on cooldown. A
 * purchase pays out only when the host answers PURCHASE_SUCCESSFUL, and PURCHASE_ERROR leaves
 * every balance unchanged.
 */
package com.gartevik.demolisher.ui.shop;

import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.gpgs.PlayerPredictedStats;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 41 and 76: offers chosen by the host's config and stats, bought through the host's billing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfferJobsTest extends ShopTestBase {
    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once before all tests, so balances and offer cooldowns set here or by earlier tests
        // carry over into later ones.
        start(save -> {
            save.crystals = count(100);
            save.cash = count(1000);
            save.mineData.currentSegment = 24;
        });
    }

    private static int chests() throws Exception {
        // Counts the chests in the save at the moment of the call, for before-and-after
        // comparisons around a claim or purchase.
        return DesktopGame.call(() -> game.gameData.getChests().size);
    }

    private static int cash() throws Exception {
        return DesktopGame.call(() -> game.gameData.getCash().getCount());
    }

    @Test
    public void job41SpecialOfferIsBoughtThroughTheHost() throws Exception {
        // The remote config arrives (the host's RemoteConfigManager): the special pack starts.
        host("REMOTE_CONFIG_RECEIVED", null);
        assertEquals("special_pack", DesktopGame.call(() -> game.gameData.getCurrentOffer().id));
        assertTrue(sent.contains("OFFER_PACK_STARTED"));
        openShop();
        CompositeActor offer = DesktopGame.field(game.dialogManager.shopDialog, "specialOfferActor");
        scrollTo(item(offer, "buyBtn"));
        // Clearing sent first means the search below finds only messages caused by this tap.
        sent.clear();
        tap(item(offer, "buyBtn"));
        // Takes the first PURCHASE_PRODUCT message and drops its 17-character prefix to leave the
        // product id. With no such message the fallback yields "none", which fails the prefix
        // check below with the id shown.
        String product = sent.stream().filter(m -> m.startsWith("PURCHASE_PRODUCT ")).findFirst().orElse("PURCHASE_PRODUCT none").substring(17);
        assertTrue(product, product.startsWith("com.dralevia.deeptown.special_offer_"));
        // The pending bundle is read before the host answers, so its crystal and arcanite amounts
        // can size the expected gains.
        BundleVO bundle = game.dialogManager.shopDialog.pendingBundle;
        int dust = material("dust"), arcanite = material("arcanite"), crystals = crystals();

        // An error answer must grant nothing, so crystals and dust stay at the snapshot taken
        // above.
        host("PURCHASE_ERROR", product);
        assertEquals(crystals, crystals());
        assertEquals(dust, material("dust"));

        host("PURCHASE_SUCCESSFUL", product);
        assertEquals(crystals + bundle.getCrystals(), crystals());
        // Dust is expected to rise by exactly 10, while the crystal and arcanite gains come from
        // the bundle itself.
        assertEquals(dust + 10, material("dust"));
        assertEquals(arcanite + bundle.getMaterials().get("arcanite"), material("arcanite"));
        // The bought offer ends and waits out its cooldown.
        assertNull(DesktopGame.call(() -> game.gameData.getCurrentOffer()));
        assertTrue(DesktopGame.call(() -> game.gameData.isOfferOnCooldown("special_pack")));
    }

    @Test
    public void job76PredictionStatsChooseTheWelcomeBackBundleAndTheOffer() throws Exception {
        // Set before the config message so that the offer choice made on that message sees this
        // prediction method.
        RemoteConfigConst.values.put("preferred_prediction_method", "skyfall");
        host("REMOTE_CONFIG_RECEIVED", null);
        // No offer starts here, because job41 bought special_pack and its cooldown still runs.
        assertNull("special_pack waits out its cooldown", DesktopGame.call(() -> game.gameData.getCurrentOffer()));

        // The host's predicted stats (PlayerStatsManager): away 8 days, a likely spender.
        PlayerPredictedStats stats = new PlayerPredictedStats();
        stats.daysSinceLastPlayed = 8;
        stats.numberOfSessions = 31;
        stats.spendProbability = 1;
        stats.highSpenderProbability = 0.2f;
        // Eight days away with spend probability 1 must open the welcome-back gift dialog and
        // start spender_pack.
        host("PLAYER_STATS_RECEIVED", stats);
        assertTrue("welcome back", game.dialogManager.giftBundleDialog.shown);
        assertEquals("spender_pack", DesktopGame.call(() -> game.gameData.getCurrentOffer().id));
        int crystals = crystals(), cash = cash(), chests = chests();
        Thread.sleep(1000);
        tap(item(game.dialogManager.giftBundleDialog.getActor(), "claimBtn"));
        // The welcome-back claim adds 10 crystals, 10000 cash and 2 chests to the snapshot taken
        // before it.
        assertEquals(crystals + 10, crystals());
        assertEquals(cash + 10000, cash());
        assertEquals(chests + 2, chests());

        openShop();
        CompositeActor offer = DesktopGame.field(game.dialogManager.shopDialog, "specialOfferActor");
        scrollTo(item(offer, "buyBtn"));
        sent.clear();
        tap(item(offer, "buyBtn"));
        assertTrue(sent.contains("PURCHASE_PRODUCT com.dralevia.deeptown.spender_pack"));
        crystals = crystals();
        cash = cash();
        chests = chests();
        // The balances were re-read just before this answer, so the asserts below measure only the
        // pack's own grant: 300 crystals, 20000 cash and 2 chests.
        host("PURCHASE_SUCCESSFUL", "com.dralevia.deeptown.spender_pack");
        assertEquals(crystals + 300, crystals());
        assertEquals(cash + 20000, cash());
        assertEquals(chests + 2, chests());
        assertNull(DesktopGame.call(() -> game.gameData.getCurrentOffer()));
    }

    @Test
    public void offerEndsWithItsTimerAndStartsAgainOnlyAfterItsCooldown() throws Exception {
        DesktopGame.run(() -> game.buildingManager.startOffer("whale_pack"));
        assertEquals("whale_pack", DesktopGame.call(() -> game.gameData.getCurrentOffer().id));
        DesktopGame.run(() -> game.buildingManager.startOffer("starter_pack"));
        // A second start while whale_pack runs is ignored, so at most one offer is current.
        assertEquals("one offer at a time", "whale_pack", DesktopGame.call(() -> game.gameData.getCurrentOffer().id));
        DesktopGame.run(() -> game.gameData.getScheduler().completeTimer("whale_pack"));
        assertNull(DesktopGame.call(() -> game.gameData.getCurrentOffer()));
        // 604800 seconds is 7 × 86400, and the 5-second tolerance covers the time between ending
        // the timer and reading the cooldown.
        assertEquals(604800f, (float) DesktopGame.call(() -> game.gameData.getOfferCooldownRemaining("whale_pack")), 5f);
        DesktopGame.run(() -> game.buildingManager.startOffer("whale_pack"));
        assertNull("on cooldown", DesktopGame.call(() -> game.gameData.getCurrentOffer()));
        // Backdates the cooldown start by 604801 seconds, converted to milliseconds, so it lies
        // one second past the cooldown and the start below succeeds.
        DesktopGame.run(() -> game.gameData.setOfferCooldownStart("whale_pack", System.currentTimeMillis() - 604801 * 1000L));
        DesktopGame.run(() -> game.buildingManager.startOffer("whale_pack"));
        assertEquals("whale_pack", DesktopGame.call(() -> game.gameData.getCurrentOffer().id));
    }
}
