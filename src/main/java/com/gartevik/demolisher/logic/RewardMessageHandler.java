/*
 * Turns dispatcher messages about store purchases, rewarded chest videos, scheduler requests and
 * remote config into game-state changes. The constructor registers the handler with
 * MessageDispatcher and reads two limits from RemoteConfigConst. onMessage then branches on the
 * message string and casts the payload to a String id in each branch that acts on it. A purchase
 * is recorded, looked up as a shop item and granted by the item's runtime type, then saved and
 * synced. A watched chest video grants the basic chest, counts it toward the cooldown limit and
 * refreshes the shop dialog's chest timer.
 */
package com.gartevik.demolisher.logic;

import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.data.vo.CrystalPackVO;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.SpecialOfferPriceVO;

public class RewardMessageHandler implements MessageObserver {

    /**
     * Only grantBasicChest increments this, and nothing here lowers it.
     */
    private int chestOpenCount = 0;
    /**
     * Both defaults are replaced in the constructor by loadRemoteConfig and again on each
     * REMOTE_CONFIG_RECEIVED.
     */
    private int maxVideoWatchAmount = 5;
    private int nextVideoChestTime = 10 * 60;

    public RewardMessageHandler() {
        MessageDispatcher.register(this);
        loadRemoteConfig();
    }

    @Override
    public void onMessage(String message, Object messageDat) {
        if (message.equals("PURCHASE_SUCCESSFUL")) {
            // The payload must be the pack id String; any other type throws ClassCastException
            // here.
            String pack = (String) messageDat;
            // The item is recorded before it is granted, so it is stored even when handlePurchase
            // finds no grantable type for it.
            MessageDispatcher.getGame().gameData.addPurchasedItem(pack);
            handlePurchase(pack);
        } else if (message.equals("PURCHASE_ERROR")) {
            // purchase errors are not handled here
        } else if (message.equals("REWARD_WATCH_VIDEO_CHEST")) {
            String id = (String) messageDat;
            // Only the basic chest placement is handled; other video ids are ignored.
            if (id.equals("BASIC_CHEST_RV")) {
                grantBasicChest();
                // chestOpenCount is a field, so it restarts with each new handler. From chest number
                // max_video_chest_watch_amount in that lifetime, each chest starts the cooldown timer.
                if (chestOpenCount >= maxVideoWatchAmount) {
                    MessageDispatcher.getGame().gameData.getScheduler().addTimer("chestVideoTimerName", nextVideoChestTime, MessageDispatcher.getGame().dialogManager.shopDialog);
                }
                // Runs whether or not the cooldown timer was just added, so the dialog is
                // refreshed after every basic chest reward.
                MessageDispatcher.getGame().dialogManager.shopDialog.refreshChestTimer();
                // The segment number is concatenated with an empty string so it is passed as the
                // text value of the pair.
                AnalyticsListener.getInstance().trackEventPair("CHEST_VIDEO_WATCHED", "SEGMENT_NUM", MessageDispatcher.getGame().getGameLogic().getCurrentSegment() + "");
                MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "CHEST_VIDEO_WATCHED");
            }
        } else if (message.equals("REWARDED_VIDEO_SHOW_FAIL")) {
            String id = (String) messageDat;
            if (id.equals("BASIC_CHEST_RV")) {
                MessageDispatcher.getGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_SOMETHING_WENT_WRONG"), MessageDispatcher.localize("$CD_ERROR"));
            }
        } else if (message.equals("SCHEDULER_REPORT_REQUEST"))

        {
            String timerName = (String) messageDat;

            if (timerName.equals("chestVideoTimerName")) {
                // Reattaches the shop dialog as listener for the chest cooldown timer when the
                // scheduler asks; requests for other timer names are ignored.
                MessageDispatcher.getGame().gameData.getScheduler().setTimerListener(timerName, MessageDispatcher.getGame().dialogManager.shopDialog);
            }
        } else if (message.equals("REMOTE_CONFIG_RECEIVED"))

        {
            loadRemoteConfig();
        }

    }

    /**
     * Reads both keys on every call, so a newly received config replaces the values used by the
     * next chest reward.
     */
    private void loadRemoteConfig() {
        nextVideoChestTime = RemoteConfigConst.getConstIntValue("next_video_chest_time");
        maxVideoWatchAmount = RemoteConfigConst.getConstIntValue("max_video_chest_watch_amount");
    }

    private void handlePurchase(String pack) {
        // getShopItem returns an untyped object, and the instanceof chain picks the grant path; a
        // null or unmatched result grants nothing because instanceof is false for null.
        Object offer = MessageDispatcher.getGame().saveData.getShopItem(pack);

        if(offer instanceof CrystalPackVO){
            grantCrystals((CrystalPackVO) offer);
        } else if(offer instanceof OfferVO){
            grantOffer((OfferVO) offer);
            MessageDispatcher.getGame().dataSource.save();
            MessageDispatcher.getGame().dataSource.sync();
        } else if(offer instanceof SpecialOfferPriceVO){
            // This grants the shop dialog's current pendingBundle, not the looked-up offer.
            MessageDispatcher.getGame().gameData.grantBundle(MessageDispatcher.getGame().dialogManager.shopDialog.pendingBundle, "SPECIAL_OFFER");
            MessageDispatcher.getGame().buildingManager.refresh();
            MessageDispatcher.getGame().dataSource.save();
            MessageDispatcher.getGame().dataSource.sync();
        }
        }

    /**
     * Adds the pack's crystal count tagged with source SHOP, then saves and syncs.
     */
    private void grantCrystals(CrystalPackVO pack) {
        MessageDispatcher.getGame().gameData.addCrystals(pack.getCrystals(), "SHOP");
        MessageDispatcher.getGame().dataSource.save();
        MessageDispatcher.getGame().dataSource.sync();
    }

    private void grantOffer(OfferVO offerVO) {

        MessageDispatcher.getGame().gameData.grantBundle(offerVO.bundle, "BUNDLE_SHOP");
        MessageDispatcher.getGame().dataSource.save();
        MessageDispatcher.getGame().dataSource.sync();
        MessageDispatcher.getGame().buildingManager.refresh();
    }

    /**
     * Saves locally but does not sync, unlike the purchase paths; the counter is incremented after
     * the save.
     */
    private void grantBasicChest() {
        ChestListingVO listingVO = MessageDispatcher.getGame().saveData.chestListings.get("basic");
        MessageDispatcher.getGame().gameData.addChest(listingVO.getChest());
        MessageDispatcher.getGame().dataSource.save();
        chestOpenCount++;
    }

    @Override
    public String[] getMessages() {
        // The six names that onMessage compares against.
        return new String[]{"PURCHASE_ERROR", "PURCHASE_SUCCESSFUL", "REWARD_WATCH_VIDEO_CHEST", "REWARDED_VIDEO_SHOW_FAIL", "REMOTE_CONFIG_RECEIVED", "SCHEDULER_REPORT_REQUEST"};
    }

    @Override
    public MessageMode[] getModes() {
        // Returns an empty array, so no MessageMode is declared.
        return new MessageMode[0];
    }
}
