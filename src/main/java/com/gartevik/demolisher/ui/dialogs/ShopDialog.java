/*
 * Builds and drives a scrollable in-game shop dialog with crystal packs, three chests, a coin
 * pack, an invite-friend entry, an offline mining boost and an optional timed offer. init creates
 * each section from a named stage library item and fills it from save data and remote config.
 * refreshShopItems then rebuilds the table from the sections the current state allows. Registered
 * with MessageDispatcher from construction on, the dialog rebuilds sections when offers, level or
 * remote config change, and as a TimerListener it flips chest and boost views when scheduler
 * timers end. Purchases either dispatch PURCHASE_PRODUCT with a product id or spend crystals
 * directly through gameData.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.data.vo.CrystalPackVO;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.offer.BundleOfferBuilder;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.UiTextureCache;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ShopDialog extends AnimatedTableDialog implements MessageObserver, TimerListener {

    /**
     * Null until setupOfferPack runs. Each call creates a fresh actor from "specialOffer" or
     * "shopOffer" and replaces this one.
     */
    private CompositeActor specialOfferActor;
    private CompositeActor extraGiftActor;
    private CompositeActor coinPackActor;
    private CompositeActor inviteFriendActor;
    private CompositeActor offlineBoostActor;
    private CompositeActor toyOfferActor;

    /**
     * Accumulates frame deltas in act and is reset whenever it reaches one second, so the offer
     * and boost labels refresh about once per second.
     */
    private float refreshElapsed;

    /**
     * Doubles as the flag for updateOfferTimer. It is non-null only after setupOfferPack has built
     * an offer actor, and clearOffer nulls it.
     */
    private Label offerTimeLabel;
    /**
     * True between showOfflineTimer and buildHeader. updateOfflineBoostTimer only reads the boost
     * timer while it is set.
     */
    private boolean offlineBoostActive;
    private Label offlineTimeLabel;
    /**
     * Dialog to reopen when this one closes. setListener sets it, and close clears it after
     * reopening it once.
     */
    private BaseDialog listener;

    /**
     * Bundle of the special offer whose buy button was last clicked. It is stored just before the
     * purchase is dispatched.
     */
    public BundleVO pendingBundle;
    private CompositeActor headerActor;
    private CompositeActor packsActor;
    private CompositeActor chestsActor;
    private Label headerLabel;
    /**
     * This and freeChestLabel are assigned in setupChests from the chest whose cost is zero.
     * refreshChestTimer, act and onTimerEnd dereference them, so setupChests must run first.
     */
    private Label chestTimerLabel;
    private Label freeChestLabel;
    com.badlogic.gdx.utils.Array<CompositeActor> actorPool = new com.badlogic.gdx.utils.Array<>();
    com.badlogic.gdx.utils.Array<CompositeActor> actorBuffer = new com.badlogic.gdx.utils.Array<>();
    /**
     * Starts at 10 and is overwritten from remote config in init and on REMOTE_CONFIG_RECEIVED. It
     * replaces the "%s" in the free chest description, giving e.g. "10%".
     */
    private int videoChestDropPercent = 10;
    /**
     * False while the "chestVideoTimerName" timer runs. It gates both the free chest click and the
     * per-frame countdown text in act.
     */
    private boolean chestVideoReady = false;

    public ShopDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
        // Registering here means onMessage can receive the names from getMessages as soon as the
        // dialog exists, before init has created any section actor.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor actor) {
        // Order matters: the header row goes in before buildLayout, and every section actor is
        // created before the setup methods that read their items.
        super.init(actor);
        headerActor = (CompositeActor) actor.getItem("header");
        headerLabel = (Label) headerActor.getItem("label");
        layout.row();
        layout.add(headerActor).top().padTop(13f);
        buildLayout();

        packsActor = getUnderwaterGame().stage.createActor("shopPacks");
        extraGiftActor = getUnderwaterGame().stage.createActor("shopExtraGift");
        chestsActor = getUnderwaterGame().stage.createActor("shopChests");
        coinPackActor = getUnderwaterGame().stage.createActor("shopCoinPack");
        inviteFriendActor = getUnderwaterGame().stage.createActor("shopInviteFriend");
        offlineBoostActor = getUnderwaterGame().stage.createActor("shopOfflineBoost");
        toyOfferActor = getUnderwaterGame().stage.createActor("shopToyOfferItem");
        // Read before setupChests so the free chest description gets the remote percentage on its
        // first fill.
        videoChestDropPercent=RemoteConfigConst.getConstIntValue("video_chest_rare_item_drop_percent");

        setupCrystalPacks();
        // Must precede refreshChestTimer, which uses the chest labels assigned here.
        setupChests();
        setupExtraGift();
        setupCoinPack();
        initOfflineBoost();
        // The offer section is only built when an offer is active. Otherwise specialOfferActor
        // stays null and refreshShopItems skips it.
        if (getUnderwaterGame().gameData.getCurrentOffer() != null) {
            setupOfferPack();
        }
        initInviteButton();
        refreshChestTimer();
        // Runs last so the table is filled from actors that are already set up.
        refreshShopItems();


    }

    private void initInviteButton() {
        ((Label) inviteFriendActor.getItem("text")).setText(MessageDispatcher.localize("$CD_SHOP_INVITE_TEXT"));
        ((CompositeActor) inviteFriendActor.getItem("inviteBtn")).addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // On iOS the click does nothing. On other platforms the shop closes and the invite
                // friends dialog opens.
                if (com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.iOS) {
                    getUnderwaterGame().dialogManager.shopDialog.close();
                    getUnderwaterGame().dialogManager.inviteFriendsDialog.open();
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
            }
        });
    }

    /**
     * Reads the boost multiplier, duration in hours and crystal price from remote config, then
     * sets the text, the price and which state is visible. refreshShopItems calls it again on
     * every rebuild while the boost is enabled.
     */
    private void initOfflineBoost() {
        final float mul = RemoteConfigConst.getConstFloatValue("mine_offline_boost_mul");
        final float time = RemoteConfigConst.getConstIntValue("mine_offline_boost_time");
        final int price = RemoteConfigConst.getConstIntValue("mine_offline_boost_price");

        Label boostLabel = (Label) offlineBoostActor.getItem("text");
        boostLabel.setWrap(true);
        // The flag lives on the font's shared BitmapFont data, so color markup is turned on for
        // every label drawn with this font, not just this one.
        boostLabel.getStyle().font.getData().markupEnabled = true;
        boostLabel.setText(MessageDispatcher.localize("$O2D_LBL_BOOST_OFFLINE_MINING", mul, time));


        CompositeActor buyButton = (CompositeActor) offlineBoostActor.getItem("buyBtn");
        Label costLabel = (Label) buyButton.getItem("cost");
        costLabel.setText(price + "");

        offlineTimeLabel = (Label) offlineBoostActor.getItem("timeText");
        offlineTimeLabel.setText("");
        // A running boost timer means the boost was already bought, so the countdown shows instead
        // of the buy button.
        if (MessageDispatcher.getGame().gameData.getScheduler().hasTimer("OFFLINE_MINING_BOOS_TIME_KEY")) {
            showOfflineTimer();
        } else {
            buildHeader();
        }

        // Clearing first keeps repeated calls from refreshShopItems from stacking click handlers
        // that would each charge crystals.
        buyButton.clearListeners();
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The crystal check comes before spending. Without enough crystals an info dialog
                // shows instead, and nothing is charged.
                if (getUnderwaterGame().gameData.hasCrystals(price)) {
                    getUnderwaterGame().gameData.spendCrystals(price, "OFFLINE_MINING_BOOST");
                    getUnderwaterGame().gameData.setOfflineBoostMultiplier(mul);
                    // Hours become seconds. A time of 2 gives 2 × 60 × 60 = 7200. Passing this
                    // dialog as listener makes onTimerEnd call buildHeader when the boost expires.
                    getUnderwaterGame().gameData.getScheduler().addTimer("OFFLINE_MINING_BOOS_TIME_KEY", (int) (time * 60 * 60), ShopDialog.this);
                    getUnderwaterGame().getGameScreen().hud.updateCrystals();
                    showOfflineTimer();
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                } else {
                    getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGH_CRYSTALS"),
                            MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"));
                }
            }
        });
    }

    /**
     * Switches the boost section back to its purchasable state. It does nothing until init has
     * created the boost actor.
     */
    public void buildHeader() {
        if (offlineBoostActor != null) {
            CompositeActor buyButton = (CompositeActor) offlineBoostActor.getItem("buyBtn");
            buyButton.setVisible(true);
            offlineTimeLabel.setVisible(false);
            offlineBoostActive = false;
        }
    }

    /**
     * Counterpart of buildHeader. It hides the buy button and enables the once-per-second
     * countdown in updateOfflineBoostTimer.
     */
    public void showOfflineTimer() {
        if (offlineBoostActor != null) {
            CompositeActor buyButton = (CompositeActor) offlineBoostActor.getItem("buyBtn");
            buyButton.setVisible(false);
            offlineTimeLabel.setVisible(true);
            offlineBoostActive = true;
        }
    }

    /**
     * Rebuilds the list from scratch, so it can run again after any state change without
     * duplicating rows.
     */
    private void refreshShopItems() {
        table.clear();

        // Rows are added in this order: offer if active, chests, coin pack, crystal packs, invite,
        // then offline boost.
        if (getUnderwaterGame().gameData.getCurrentOffer() != null) addCell(specialOfferActor, 20f);
        addCell(chestsActor, 20f);
        // The check is strictly greater than 25, so the coin pack first appears at level 26.
        if (getUnderwaterGame().gameData.getCurrentLevel() > 25) addCell(coinPackActor, 20f);
        addCell(packsActor, 20f);
        // The invite row disappears once gameData reports an invited friend.
        if (!getUnderwaterGame().gameData.hasInvitedFriend())
            addCell(inviteFriendActor, 20f);
        if (RemoteConfigConst.getConstBooleanValue("mine_offline_boost_enable")) {
            addCell(offlineBoostActor, 20f);
            // Re-run so the buy button and countdown match the current boost timer whenever the
            // list is rebuilt.
            initOfflineBoost();
        }
        // Makes the scroll pane lay out again now that the table's content has changed.
        scrollPane.invalidateHierarchy();

    }


    /**
     * Syncs the free chest view with the scheduler. While the video timer exists, the countdown
     * and "next free chest" text show and clicks are ignored.
     */
    public void refreshChestTimer() {
        if (MessageDispatcher.getGame().gameData.getScheduler().hasTimer("chestVideoTimerName")) {
            chestVideoReady = false;
            chestTimerLabel.setVisible(true);
            freeChestLabel.setText(MessageDispatcher.localize("$CD_NEXT_FREE_CHEST_IN"));
        } else {
            chestVideoReady = true;
            chestTimerLabel.setVisible(false);
            freeChestLabel.setText("");
        }
    }

    /**
     * Builds the offer section in one of two layouts, depending on the offer id, then hooks up its
     * time label.
     */
    private void setupOfferPack() {
        final OfferVO offer = getUnderwaterGame().gameData.getCurrentOffer();

        if (offer != null) {
            // The "special_pack" id gets the animated rare-item layout from setupSpecialOffer.
            // Every other id gets the generic shop offer layout.
            if (offer.id.equals("special_pack")) {
                specialOfferActor = getUnderwaterGame().stage.createActor("specialOffer");
                setupSpecialOffer();
            } else {
                specialOfferActor = getUnderwaterGame().stage.createActor("shopOffer");
                CompositeActor container = (CompositeActor) specialOfferActor.getItem("container");
                if (offer.id.equals("starter_pack")) {
                    // For the starter pack, the crystal count from remote config is written into
                    // the bundle before the labels below read it.
                    offer.bundle.setCrystals(RemoteConfigConst.getConstIntValue("starter_pack_crystals_count"));
                }
                CompositeActor pack = getUnderwaterGame().stage.createActor(offer.libraryItemName);
                container.addActor(pack);
                // Centers the pack horizontally in its container. A container 400 wide and a pack
                // 300 wide give x = 200 − 150 = 50.
                pack.setX(container.getWidth() / 2 - pack.getWidth() / 2);
                CompositeActor buyButton = (CompositeActor) specialOfferActor.getItem("buyBtn");
                buyButton.clearListeners();
                buyButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        MessageDispatcher.getGame().lifecycle.playSound("button_click");
                        // The purchase is keyed by the offer's productId, not its id.
                        MessageDispatcher.dispatch("PURCHASE_PRODUCT", offer.productId);
                    }
                });
                Label titleLbl = (Label) specialOfferActor.getItem("titleLbl");
                titleLbl.setText(offer.title);
                Label costLbl = (Label) buyButton.getItem("cost");
                costLbl.setText("$ " + offer.cost);
                Label crystals = (Label) pack.getItem("crystalsCount");
                // Pack library items differ in which count labels they contain, so each label is
                // filled only when the pack has it.
                if (crystals != null)
                    crystals.setText("" + offer.bundle.getCrystals());
                Label crystals1 = (Label) pack.getItem("crystalsCount1");
                if (crystals1 != null)
                    crystals1.setText("" + offer.bundle.getCrystals());
                Label chests = (Label) pack.getItem("chestsCount");
                if (chests != null)
                    chests.setText("" + offer.bundle.getChestQuantity());
                Label chests1 = (Label) pack.getItem("chestsCount1");
                if (chests1 != null)
                    chests1.setText("" + offer.bundle.getChestQuantity());
                Label coins = (Label) pack.getItem("coinsCount");
                if (coins != null)
                    coins.setText("" + offer.bundle.getsCoins());

            }
            // Fetched after either branch, so both layouts need a "time" label. The immediate
            // update fills it without waiting for the first one-second tick in act.
            offerTimeLabel = specialOfferActor.getItem("time", Label.class);
            updateOfferTimer();
        }
    }

    /**
     * Fills the special offer from the result of resourceManager.build(). When that result is
     * null, the offer actor is removed from its parent instead.
     */
    private void setupSpecialOffer() {
        CompositeActor buyButton = (CompositeActor) specialOfferActor.getItem("buyBtn");
        // Listeners are cleared before the null check, so a null result also leaves the button
        // with no click handler.
        buyButton.clearListeners();
        Label costLbl = (Label) buyButton.getItem("cost");
        startShineAnimation((com.badlogic.gdx.scenes.scene2d.ui.Image) specialOfferActor.getItem("shine"), (com.badlogic.gdx.scenes.scene2d.ui.Image) specialOfferActor.getItem("shine_1"), (com.badlogic.gdx.scenes.scene2d.ui.Image) specialOfferActor.getItem("shine_2"));
        com.badlogic.gdx.scenes.scene2d.ui.Image rareIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) specialOfferActor.getItem("rareIcon");
        Label rareName = (Label) specialOfferActor.getItem("rareName");
        Label rareCount = (Label) specialOfferActor.getItem("rareCount");
        Label dustCount = (Label) specialOfferActor.getItem("dustCount");
        Label crystalCount = (Label) specialOfferActor.getItem("crystalCount");
        Label rareDesc = (Label) specialOfferActor.getItem("text");
        rareDesc.setWrap(true);
        final BundleOfferBuilder.BundleResult result = getUnderwaterGame().resourceManager.build();

        if (result == null) {
            specialOfferActor.remove();
        } else {
            crystalCount.setText("" + result.bundle.getCrystals());
            // The dust amount is looked up in the bundle's materials map under the key "dust".
            dustCount.setText("" + result.bundle.getMaterials().get("dust"));
            com.badlogic.gdx.graphics.g2d.TextureRegion rareRep = UiTextureCache.findRegion(result.item.material);
            rareIcon.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(rareRep));
            // The rare item's title comes from the saveData material entry keyed by the item's
            // material and is shown upper-cased.
            rareName.setText(MessageDispatcher.getGame().saveData.materials.get(result.item.material).getTitle().toUpperCase());
            rareCount.setText(result.item.count + "");
            rareDesc.setText(result.item.message);
            costLbl.setText("$ " + result.offer.price);
            buyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The bundle is stored before the dispatch, keyed by result.offer.id, so the
                    // field holds it from the moment the purchase request goes out.
                    pendingBundle = result.bundle;
                    MessageDispatcher.dispatch("PURCHASE_PRODUCT", result.offer.id);
                }
            });
        }
    }

    /**
     * Only the first shine's actions are cleared, so a restart does not leave a previous sweep
     * running alongside the new one.
     */
    private void startShineAnimation(final com.badlogic.gdx.scenes.scene2d.ui.Image shine, final com.badlogic.gdx.scenes.scene2d.ui.Image shine2, final com.badlogic.gdx.scenes.scene2d.ui.Image shine3) {
        shine.clearActions();
        animateShineSequence(shine, shine2, shine3);
    }

    // Sweeps the shine across the offer, pulses the other two shines, then restarts itself.
    private void animateShineSequence(final com.badlogic.gdx.scenes.scene2d.ui.Image shine, final com.badlogic.gdx.scenes.scene2d.ui.Image shine2, final com.badlogic.gdx.scenes.scene2d.ui.Image shine3) {
        // The sweep end points are converted from pixel widths by GameContext. The shine is reset
        // to (20, 323), half scale and fully transparent at the start of every cycle.
        float end = GameContext.pixelsToWorldWidth(380);
        float nextEnd = GameContext.pixelsToWorldWidth(400);
        shine.setPosition(20, 323);
        // Alignment value 1 is Align.center in libGDX, so the scaling and rotation below pivot on
        // the shine's middle.
        shine.setOrigin(1);
        shine.setScale(0.5f, 0.5f);
        shine.getColor().a = 0;
        shine2.getColor().a = 0;
        shine3.getColor().a = 0;

        // One cycle lasts 1.5 + 0.17 + 0.2 + 0.35 + 1.25 + 5 = 8.47 seconds. Each parallel step
        // lasts as long as its longest action, so the 0.35 fade outlasts the 0.3 scale.
        shine.addAction(
                Actions.sequence(Actions.parallel(Actions.moveTo(end, shine.getY(), 1.5f), Actions.fadeIn(1.5f, com.badlogic.gdx.math.Interpolation.pow2)),
                        Actions.parallel(Actions.moveTo(nextEnd, shine.getY(), 0.17f), Actions.rotateBy(15, 0.17f), Actions.scaleTo(1, 1, 0.17f)),
                        Actions.parallel(Actions.scaleTo(2,2, 0.2f), Actions.rotateBy(40, 0.2f)),
                        Actions.parallel(Actions.fadeOut(0.35f), Actions.scaleTo(0,0,0.3f), Actions.rotateBy(40, 0.3f)),
                        Actions.run(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Starts the second shine's 1.5-second pulse without waiting
                                      // for it. The 1.25-second delay that follows lets the two
                                      // pulses overlap.
                                      pulseShineAlt(shine2);

                                  }
                              }
                        ),
                        Actions.delay(1.25f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                removeCell(shine3);

                            }
                        })
                        , Actions.delay(5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The sequence restarts itself from its last step, so the loop
                                // runs until the shine's actions are cleared.
                                animateShineSequence(shine, shine2, shine3);

                            }
                        })
                ));


    }

    /**
     * Over 0.75 seconds the actor fades in, grows to 1.75 scale and turns 90 degrees. Over another
     * 0.75 seconds it fades out, returns to scale 1 and turns 90 more. The sequence is identical
     * to pulseShineAlt.
     */
    private void removeCell(com.badlogic.gdx.scenes.scene2d.ui.Image shine) {

        shine.addAction(
                Actions.sequence(Actions.parallel(Actions.fadeIn(0.75f), Actions.scaleTo(1.75f, 1.75f, 0.75f), Actions.rotateBy(90, 0.75f)),
                        Actions.parallel(Actions.fadeOut(0.75f), Actions.scaleTo(1f, 1f, 0.75f), Actions.rotateBy(90, 0.75f))

                ));


    }

    private void pulseShineAlt(final com.badlogic.gdx.scenes.scene2d.ui.Image shine) {
        shine.addAction(
                Actions.sequence(Actions.parallel(Actions.fadeIn(0.75f), Actions.scaleTo(1.75f, 1.75f, 0.75f), Actions.rotateBy(90, 0.75f)),
                        Actions.parallel(Actions.fadeOut(0.75f), Actions.scaleTo(1f, 1f, 0.75f), Actions.rotateBy(90, 0.75f))

                ));
    }


    /**
     * Nulling the label stops updateOfferTimer from querying the scheduler for the finished offer.
     * The offer actor then runs the removeCell animation, and the table is not rebuilt here.
     */
    private void clearOffer() {
        offerTimeLabel = null;
        removeCell(specialOfferActor);
    }

    /**
     * A fixed string with libGDX color markup rather than a localized key. The tags only render as
     * colors if markup is enabled on the label's font.
     */
    private void setupExtraGift() {
        ((Label) extraGiftActor.getItem("text")).setText("Get [#22d3f1]x500[] [#ffd800]COAL[] and [#ffd800]COPPER[] with each purchaise!");
    }

    /**
     * The coin amount is the remote multiplier times the experience for the next level, truncated
     * to an int. A multiplier of 0.5 and experience of 1000 give 500. It is computed once here,
     * and neither refreshShopItems nor onMessage calls this method again.
     */
    private void setupCoinPack() {
        final int price = RemoteConfigConst.getConstIntValue("shop_coin_pack_price");
        final int coinAmount = (int) (RemoteConfigConst.getConstFloatValue("shop_coin_pack_multiplaier") * UpgradeCostCalculator.getExperience(getUnderwaterGame().gameData.getCurrentLevel() + 1));

        ((Label) coinPackActor.getItem("text")).setText(MessageDispatcher.localize("$O2D_LBL_GETX5000COINS", coinAmount));
        CompositeActor buyButton = (CompositeActor) coinPackActor.getItem("buyBtn");
        buyButton.addScript(new PressFeedbackScript());
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Crystals are checked before the confirm dialog opens, and they are only spent in
                // onConfirm.
                if (getUnderwaterGame().gameData.hasCrystals(price)) {
                    getUnderwaterGame().dialogManager.confirmDialog.showConfirm(MessageDispatcher.localize("$CD_LBL_BUY_COINS", coinAmount), MessageDispatcher.localize("$CD_LBL_CONFIRM_PURCHASE"), new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            getUnderwaterGame().gameData.spendCrystals(price, "COIN_PACK");
                            getUnderwaterGame().gameData.addCash(coinAmount);
                            getUnderwaterGame().getGameScreen().hud.updateCrystals();
                            getUnderwaterGame().getGameScreen().hud.updateCoins();
                            AnalyticsListener.getInstance().trackEventPair("COIN_PACK_PURCHASED", "SEGMENT_NUM", "" + MessageDispatcher.getGame().getGameLogic().getCurrentSegment());
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling reopens the shop through open(), which first closes all
                            // dialogs.
                            open();
                        }
                    });
                } else {
                    getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGH_CRYSTALS"), MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"));
                }
            }
        });
        ((Label) buyButton.getItem("cost")).setText(price + "");
    }

    /**
     * The six library slots pack_0 to pack_5 map by index to saveData.crystalPacks entries 0 to 5,
     * so that list needs at least six entries.
     */
    private void setupCrystalPacks() {
        for (int i = 0; i < 6; i++) {
            CompositeActor pack = (CompositeActor) packsActor.getItem("pack_" + i);
            Label text = (Label) pack.getItem("text");
            Label price = (Label) pack.getItem("price");
            com.badlogic.gdx.scenes.scene2d.ui.Image img = (com.badlogic.gdx.scenes.scene2d.ui.Image) pack.getItem("img");
            final CrystalPackVO crystalPack = getUnderwaterGame().saveData.crystalPacks.get(i);
            text.setText("" + crystalPack.getCrystals());
            price.setText(crystalPack.getCost() + "$");

            pack.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // Buying a pack is delegated to whatever handles PURCHASE_PRODUCT, using the
                    // pack's id.
                    MessageDispatcher.dispatch("PURCHASE_PRODUCT", crystalPack.getId());

                }
            });
        }
    }

    /**
     * Fills the slots chest_0 to chest_2 from the listings "basic", "rare" and "legendary" in that
     * order. It runs again on REMOTE_CONFIG_RECEIVED, which is why each chest clears its listeners
     * before adding one.
     */
    private void setupChests() {
        final com.badlogic.gdx.utils.Array<String> productIds = new com.badlogic.gdx.utils.Array<String>(new String[]{"basic", "rare", "legendary"});

        for (int i = 0; i < productIds.size; i++) {
            final ChestListingVO listing = getUnderwaterGame().saveData.chestListings.get(productIds.get(i));
            CompositeActor chest = (CompositeActor) chestsActor.getItem("chest_" + i);
            Label name = (Label) chest.getItem("name");
            Label desc = (Label) chest.getItem("desc");
            desc.setWrap(true);
            desc.getStyle().font.getData().markupEnabled = true;
            com.badlogic.gdx.scenes.scene2d.ui.Image img = (com.badlogic.gdx.scenes.scene2d.ui.Image) chest.getItem("img");
            name.setText(listing.getName());
            desc.setText(listing.getDesc());
            img.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion(listing.getChest().getRegion())));
            if (listing.getCost() == 0) {
                // Free chest, opened by watching a video
                desc.setText(desc.getText().replace("%s",videoChestDropPercent+"%"));
                desc.setWrap(true);
                desc.invalidate();
                chestTimerLabel = (Label) chest.getItem("timer");
                freeChestLabel = (Label) chest.getItem("freeChestText");
                chest.clearListeners();
                chest.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if (chestVideoReady) {
                            MessageDispatcher.getGame().lifecycle.playSound("button_click");
                            MessageDispatcher.dispatch("WATCH_VIDEO_CHEST", "BASIC_CHEST_RV");
                            AnalyticsListener.getInstance().trackEventPair("CHEST_VIDEO_REQUESTED", "SEGMENT_NUM", "" + MessageDispatcher.getGame().getGameLogic().getCurrentSegment());

                        }

                    }
                });

            } else {
                CompositeActor saleView = (CompositeActor) chest.getItem("saleView");
                CompositeActor notSaleView = (CompositeActor) chest.getItem("notSaleView");
                String oldCost = "";
                String cost = "";
                // Only "rare" and "legendary" have price keys. Their regular and sale prices both
                // come from remote config.
                if (listing.getId().equals("rare")) {
                    oldCost = "shop_rare_chest_price";
                    cost = "shop_rare_chest_sale_price";
                } else if (listing.getId().equals("legendary")) {
                    oldCost = "shop_legendary_chest_price";
                    cost = "shop_legendary_chest_sale_price";
                }

                // A sale price lower than the regular one shows the sale view
                if (RemoteConfigConst.getConstIntValue(oldCost) > RemoteConfigConst.getConstIntValue(cost)) {
                    saleView.setVisible(true);
                    notSaleView.setVisible(false);
                    Label price = (Label) saleView.getItem("price");
                    Label oldPrice = (Label) saleView.getItem("oldPrice");
                    oldPrice.setText(RemoteConfigConst.getConstIntValue(oldCost) + "");
                    price.setText(RemoteConfigConst.getConstIntValue(cost) + "");
                    // Each branch writes the shown price into the listing, so the listing handed
                    // to confirmPurchaseDialog carries the price the player saw.
                    listing.setCost(RemoteConfigConst.getConstIntValue(cost));
                } else {
                    saleView.setVisible(false);
                    notSaleView.setVisible(true);
                    Label price = (Label) notSaleView.getItem("price");
                    price.setText(RemoteConfigConst.getConstIntValue(oldCost) + "");
                    listing.setCost(RemoteConfigConst.getConstIntValue(oldCost));
                }

                chest.clearListeners();
                chest.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        MessageDispatcher.getGame().lifecycle.playSound("button_click");
                        // Paid chests are not bought here. The listing goes to the purchase
                        // confirmation dialog.
                        getUnderwaterGame().dialogManager.confirmPurchaseDialog.setListing(listing);
                    }
                });
            }

        }
    }

    @Override
    public void act(float delta) {
        // The check runs before delta is added, so the first refresh happens on the frame after
        // the total passes one second.
        if (refreshElapsed >= 1f) {
            refreshElapsed = 0f;
            updateTimers();
        }
        refreshElapsed += delta;
        super.act(delta);
        // The chest countdown updates every frame rather than once per second, and only while the
        // video chest is on cooldown.
        if (!chestVideoReady) {
            float timerValue = getUnderwaterGame().gameData.getScheduler().getRemainingTime("chestVideoTimerName");
            chestTimerLabel.setText(TimeCache.formatDuration((int) timerValue));
        }
    }

    private void updateTimers() {
        updateOfferTimer();
        updateOfflineBoostTimer();
    }

    /**
     * Formats the boost timer's remaining seconds only while the boost state is shown, so an
     * expired timer is not queried.
     */
    private void updateOfflineBoostTimer() {
        if (offlineBoostActive) {
            int seconds = (int) getUnderwaterGame().gameData.getScheduler().getRemainingTime("OFFLINE_MINING_BOOS_TIME_KEY");
            offlineTimeLabel.setText(TimeCache.formatClock(seconds, false));
        }
    }

    private void updateOfferTimer() {
        if (offerTimeLabel != null) {
            OfferVO offer = getUnderwaterGame().gameData.getCurrentOffer();
            // The offer's countdown is a scheduler timer named by the offer id.
            int seconds = (int) getUnderwaterGame().gameData.getScheduler().getRemainingTime(offer.id);
            offerTimeLabel.setText(TimeCache.formatDuration(seconds));
        }
    }

    /**
     * Remembers the dialog to return to, then opens the shop. That dialog gets closed by open()
     * and is reopened by close().
     */
    public void setListener(BaseDialog listener) {
        this.listener = listener;
        open();
    }

    @Override
    public void open() {
        // Closing every dialog first leaves the shop as the only one open.
        game.closeAllDialogs();
        super.open();
    }

    @Override
    public void close() {
        super.close();
        // The listener is reopened once and then forgotten, so a later close does not reopen it
        // again.
        if (listener != null) {
            listener.open();
            listener = null;
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "SCHEDULER_REPORT_REQUEST", "OFFER_PACK_STARTED",
                "OFFER_PACK_FINISHED",
                "REMOTE_CONFIG_RECEIVED",
                "LEVEL_CHANGED"
        };
    }

    @Override
    public void onMessage(String message, Object data) {
        // Reattaches this dialog as listener of the boost timer whenever the scheduler reports it,
        // so onTimerEnd still fires and restores the buy button.
        if (message.equals("SCHEDULER_REPORT_REQUEST")) {
            String timerName = (String) data;
            if (timerName.equals("OFFLINE_MINING_BOOS_TIME_KEY")) {
                getUnderwaterGame().gameData.getScheduler().setTimerListener(timerName, this);
            }
        }
        // A level change can add or remove rows, for example the coin pack at level 26.
        if (message.equals("LEVEL_CHANGED")) {
            refreshShopItems();
        }

        // The offer actor is built before the rebuild so the new offer row is included.
        if (message.equals("OFFER_PACK_STARTED")) {
            setupOfferPack();
            refreshShopItems();
        }
        if (message.equals("OFFER_PACK_FINISHED")) {
            clearOffer();
        }
        if (message.equals("REMOTE_CONFIG_RECEIVED")) {
            // The basic chest is assumed to sit in slot 0, matching the order in setupChests. The
            // listing's description is used as a format string, so "%s" becomes, for example,
            // "10%".
            videoChestDropPercent=RemoteConfigConst.getConstIntValue("video_chest_rare_item_drop_percent");
            ChestListingVO listing = getUnderwaterGame().saveData.chestListings.get("basic");
            Label basicChestDesc = (Label) ((CompositeActor) chestsActor.getItem("chest_" + 0)).getItem("desc");
            basicChestDesc.setText(String.format(listing.getDesc(),videoChestDropPercent+"%"));
            // Offers, the list and the chest prices are all rebuilt because their remote values
            // may have changed. setupOfferPack skips its work when there is no current offer.
            setupOfferPack();
            refreshShopItems();
            setupChests();
        }

    }



    @Override
    public MessageMode[] getModes() {
        // Returns no modes.
        return new MessageMode[0];
    }

    /**
     * Reacts to the two timers this dialog listens to. The chest branch mirrors the ready state
     * set in refreshChestTimer.
     */
    @Override
    public void onTimerEnd(String timerName) {
        if (timerName.equals("chestVideoTimerName")) {
            chestVideoReady = true;
            chestTimerLabel.setVisible(false);
            freeChestLabel.setText("");
        }
        if (timerName.equals("OFFLINE_MINING_BOOS_TIME_KEY")) {
            // Restores the buy button and stops the boost countdown once the boost has expired.
            buildHeader();
        }
    }
}
