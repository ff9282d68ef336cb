/*
 * Builds the game screen's HUD out of the editor-made composite tree under the screen's UI root.
 * setupUi runs once from the constructor: it looks up each named item, places it on the stage,
 * attaches its script, wires clicks that open dialogs and play a click sound, and registers
 * sliding items with an ActorCurveLayout. updateLayout has to be called every frame to drive that
 * layout and the tutorial chat. Mode and feature-unlock messages from MessageDispatcher toggle the
 * zone indicator and re-tint the chat button. The remaining methods find, enable, disable and pop
 * up HUD items by name.
 */
package com.gartevik.demolisher;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.actorscripts.ActorCurveLayout;
import com.gartevik.demolisher.actorscripts.ChestTimerScript;
import com.gartevik.demolisher.actorscripts.CashDisplay;
import com.gartevik.demolisher.actorscripts.CrystalCounterScript;
import com.gartevik.demolisher.actorscripts.ElectricityPanel;
import com.gartevik.demolisher.actorscripts.ElevatorControl;
import com.gartevik.demolisher.actorscripts.ElevatorPanel;
import com.gartevik.demolisher.actorscripts.FloorLabelScript;
import com.gartevik.demolisher.actorscripts.HudButtonsScript;
import com.gartevik.demolisher.actorscripts.InviteNotifScript;
import com.gartevik.demolisher.actorscripts.LevelLabelScript;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.PressScaleHelper;
import com.gartevik.demolisher.actorscripts.QuestNotifScript;
import com.gartevik.demolisher.actorscripts.ResourceCounterScript;
import com.gartevik.demolisher.actorscripts.SegmentInfoPanel;
import com.gartevik.demolisher.actorscripts.SpellPanel;
import com.gartevik.demolisher.actorscripts.SubtitleScript;
import com.gartevik.demolisher.actorscripts.ZoneSelector;
import com.gartevik.demolisher.bot.TutorialSystem;
import com.gartevik.demolisher.hud.LoadingIndicator;
import com.gartevik.demolisher.util.ActorPositioner;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Platform;
import com.gartevik.demolisher.widgets.LazyLootWidget;
import com.gartevik.demolisher.widgets.LootDropScript;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class MainHud implements MessageObserver {
    /**
     * The MainGame taken from the screen; it supplies the stage, dialogs, saved game data and
     * platform bridge that setupUi and the click handlers use.
     */
    private final MainGame context;
    private final GameScreen game;
    /**
     * The screen's uiRoot; setupUi looks up most HUD items here by name, and hide/show act on it
     * as a whole.
     */
    public final CompositeActor rootActor;
    public ResourceCounterScript warehouseScript;
    public QuestNotifScript questScript;
    public CompositeActor menuBtn;
    public ZoneSelector zoneIndicatorScript;
    public LevelLabelScript levelBoxScript;
    public ElectricityPanel electricityScript;
    public CashDisplay cashScript;
    public CrystalCounterScript crystalsScript;
    public SegmentInfoPanel zoneInfoScript;
    public ElevatorPanel distanceScript;
    /**
     * Created near the end of setupUi, after the warehouse and quest handlers that use it; those
     * handlers read the field only when clicked, so it is set by the time any click can arrive.
     */
    public TutorialManager chatDialog;
    public com.badlogic.gdx.scenes.scene2d.Group overlayGroup;
    public MainMenuScript settingsMenu;
    public ChestTimerScript videoGiftWidget;
    public SpellPanel spellBar;
    public CompositeActor widgetsContainer;
    /**
     * The HUD's top bar; prompts that slide in from the side are placed below it.
     */
    public CompositeActor topPanel;
    public CompositeActor tutorialContainer;
    public LoadingIndicator loadingIndicator;
    /**
     * The lazy loot list; while it is visible, taps on the mine are ignored.
     */
    public CompositeActor dropList;
    private InviteNotifScript giftsScript;
    /**
     * Slides the registered actors along their segments; it only moves while updateLayout is being
     * called, and the settings menu also gets it.
     */
    private ActorCurveLayout anchorLayout;
    private LootDropScript dropWidgetScript;
    private LazyLootWidget lazyDropScript;

    public MainHud(GameScreen game) {
        this.game = game;
        this.context = game.game;
        this.rootActor = game.uiRoot;
        MessageDispatcher.register(this);
        setupUi();
    }

    private void setupUi() {
        // Built first so that the menu script and every registerActor call below have a layout to
        // use.
        anchorLayout = new ActorCurveLayout(context);

        ((CompositeActor) context.stage.currentActor.getItem("quickNotificationContainer")).setTouchable(Touchable.disabled);

        widgetsContainer = (CompositeActor) context.stage.currentActor.getItem("widgetsContainer");
        // childrenOnly means this stage-sized container never catches taps on its own empty area;
        // only its children, such as the zone indicator and mine buttons moved in below, can.
        widgetsContainer.setTouchable(Touchable.childrenOnly);
        widgetsContainer.setWidth(context.stage.getWidth());
        widgetsContainer.setHeight(context.stage.getHeight());

        // warehouse
        CompositeActor warehouseBtn = (CompositeActor) rootActor.getItem("warehouseBtn");

        ActorPositioner.alignActor(warehouseBtn, context.stage);
        PressScaleHelper warehouseHelper = new PressScaleHelper(warehouseBtn);
        warehouseScript = new ResourceCounterScript(context);
        warehouseBtn.addScript(warehouseScript);
        warehouseBtn.addScript(new PressFeedbackScript());
        // ClickListener.clicked has an empty body in libGDX, so calling super first, as the quest
        // handler does, or last, as here, changes nothing.
        warehouseHelper.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (chatDialog.active) {
                    chatDialog.advance();
                }
                context.dialogManager.warehouseDialog.open();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                super.clicked(event, x, y);
            }
        });

        // quest button
        CompositeActor questBtn = (CompositeActor) rootActor.getItem("questBtn");
        PressScaleHelper questHelper = new PressScaleHelper(questBtn);
        questScript = new QuestNotifScript(context);
        questBtn.addScript(questScript);
        questBtn.addScript(new PressFeedbackScript());

        ActorPositioner.alignActor(questBtn, context.stage);
        questHelper.addClickListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (chatDialog.active) {
                    chatDialog.advance();
                }
                context.dialogManager.questsDialog.open();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
            }
        });

        // level
        CompositeActor levelBox = (CompositeActor) rootActor.getItem("levelBox");
        ActorPositioner.alignActor(levelBox, context.stage);
        levelBoxScript = new LevelLabelScript();
        levelBox.addScript(levelBoxScript);

        // electricity
        CompositeActor electricityBox = (CompositeActor) rootActor.getItem("electricityBox");
        ActorPositioner.alignActor(electricityBox, context.stage);
        // This dereferences the building layout's variables, so the screen must already have its
        // layout when the HUD is constructed, or construction fails here.
        electricityScript = new ElectricityPanel(game.getBuildingLayout().variables);
        electricityBox.addScript(electricityScript);

        // cash
        topPanel = (CompositeActor) rootActor.getItem("topPanel");
        CompositeActor cashBox = (CompositeActor) rootActor.getItem("cashBox");
        ActorPositioner.alignActor(cashBox, context.stage);
        cashScript = new CashDisplay(context);
        cashBox.addScript(cashScript);

        // crystals
        CompositeActor crystalsBox = (CompositeActor) rootActor.getItem("crystalsBox");
        ActorPositioner.alignActor(crystalsBox, context.stage);
        crystalsScript = new CrystalCounterScript(context);
        crystalsBox.addScript(crystalsScript);

        // settings menu
        menuBtn = (CompositeActor) rootActor.getItem("menuBtn");
        menuBtn.addScript(new PressFeedbackScript());
        ActorPositioner.alignActor(menuBtn, context.stage);
        // The settings view is moved out of rootActor to the end of the stage root, so it draws
        // above the whole current tree and stays visible when hide() turns rootActor off.
        CompositeActor settingsView = (CompositeActor) rootActor.getItem("settingsView");
        this.settingsMenu = new MainMenuScript(menuBtn, anchorLayout);
        settingsView.addScript(settingsMenu);
        settingsView.remove();
        context.stage.getRoot().addActor(settingsView);

        // Transform is turned off to skip per-group matrix changes when drawing; z index 0 puts
        // the group behind every sibling in the current actor.
        overlayGroup = new com.badlogic.gdx.scenes.scene2d.Group();
        overlayGroup.setTransform(false);
        context.stage.currentActor.addActor(overlayGroup);
        overlayGroup.setZIndex(0);

        // One button toggles the menu: the username is refreshed on each open so a changed name
        // shows, and the click sound plays only when opening, not when closing.
        menuBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (settingsMenu.opened) {
                    settingsMenu.hide();
                } else {
                    settingsMenu.setUsername(context.gameData.getUsername());
                    settingsMenu.show();
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
            }
        });

        // shop
        CompositeActor shopBtn = (CompositeActor) rootActor.getItem("shopBtn");
        ActorPositioner.alignActor(shopBtn, context.stage);
        shopBtn.addScript(new PressFeedbackScript());
        shopBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.dialogManager.shopDialog.open();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
            }
        });
        CompositeActor inviteBtn = (CompositeActor) rootActor.getItem("inviteBtn");
        ActorPositioner.alignActor(inviteBtn, context.stage);
        // The last four arguments give two x values and two y values; here the x pair runs from
        // the button's x to its x plus two widths, e.g. x 10 and width 40 give 10 and 90, with y
        // unchanged.
        anchorLayout.registerActor(
                inviteBtn,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.END, inviteBtn.getX(), inviteBtn.getX() + inviteBtn.getWidth() * 2,
                        inviteBtn.getY(), inviteBtn.getY()));

        inviteBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // On iOS the invite click does nothing at all, not even the sound.
                if (com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.iOS) {
                    context.dialogManager.inviteFriendsDialog.open();
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
            }
        });

        CompositeActor giftBtn = (CompositeActor) rootActor.getItem("giftsBtn");
        ActorPositioner.alignActor(giftBtn, context.stage);
        anchorLayout.registerActor(
                giftBtn,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.END, giftBtn.getX(), giftBtn.getX() + giftBtn.getWidth() * 2,
                        giftBtn.getY(), giftBtn.getY()));
        giftsScript = new InviteNotifScript(context);
        giftBtn.addScript(giftsScript);

        // The sound plays on every click; the claim dialog opens when rewards are waiting, or
        // otherwise only once the saved TUTORIAL_INVITE_REWARD_RECEIVED flag is true, so a click
        // with neither does nothing else.
        giftBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                if (context.dialogManager.giftClaimDialog.getRewardCount() != 0) {
                    context.dialogManager.giftClaimDialog.open();
                    return;
                }
                if (MessageDispatcher.getGame().dataSource.getBoolean("TUTORIAL_INVITE_REWARD_RECEIVED")) {
                    context.dialogManager.giftClaimDialog.open();
                }

            }
        });
        giftBtn.addScript(new PressFeedbackScript());

        // Both buttons are hidden and made untouchable together, since an invisible actor could
        // still take taps if only visibility changed.
        if (context.platformBridge.isSignedIn() || MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
            inviteBtn.setVisible(false);
            inviteBtn.setTouchable(Touchable.disabled);
            giftBtn.setVisible(false);
            giftBtn.setTouchable(Touchable.disabled);
        }

        CompositeActor zoneInfo = (CompositeActor) rootActor.getItem("zoneInfo");
        ActorPositioner.alignActor(zoneInfo, context.stage);
        zoneInfoScript = new SegmentInfoPanel(context);
        zoneInfo.addScript(zoneInfoScript);

        CompositeActor crossroadNameLabel = (CompositeActor) rootActor.getItem("floorInfo");
        ActorPositioner.alignActor(crossroadNameLabel, context.stage);
        FloorLabelScript floorLabel = new FloorLabelScript(context);
        crossroadNameLabel.addScript(floorLabel);

        // distance indicator
        CompositeActor distanceItem = (CompositeActor) rootActor.getItem("distance");
        // computePosition is used instead of alignActor, and its x gives the segment's second x
        // value. The y is the vertical middle plus 70 pixels: for world height 720 and item height
        // 100 it is 360 - 50 + pixelsToWorldHeight(70).
        Vector2 distancePos = ActorPositioner.computePosition(distanceItem, this.context.stage);
        distanceScript = new ElevatorPanel(context);
        distanceItem.addScript(distanceScript);
        anchorLayout.registerActor(
                distanceItem,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.START, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.END, distancePos.x + 100, distancePos.x,
                        this.context.stage.getViewport().getWorldHeight() / 2 - distanceItem.getHeight() / 2
                                + GameContext.pixelsToWorldHeight(70), this.context.stage.getViewport().getWorldHeight()
                        / 2 - distanceItem.getHeight() / 2 + GameContext.pixelsToWorldHeight(70)));

        // building lift
        CompositeActor buildingLift = (CompositeActor) rootActor.getItem("buildingLift");
        // No reference to this script is kept, so later code can reach it only through the actor.
        buildingLift.addScript(new ElevatorControl(context));

        Vector2 liftPos = ActorPositioner.computePosition(buildingLift, this.context.stage);
        anchorLayout.registerActor(
                buildingLift,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.START, liftPos.x + 100, liftPos.x,
                        this.context.stage.getViewport().getWorldHeight() / 2 - buildingLift.getHeight() / 2
                                + GameContext.pixelsToWorldHeight(60), this.context.stage.getViewport().getWorldHeight()
                        / 2 - buildingLift.getHeight() / 2 + GameContext.pixelsToWorldHeight(60)));

        // spell cp
        CompositeActor spelCP = (CompositeActor) rootActor.getItem("spelCP");
        ActorPositioner.alignActor(spelCP, context.stage);
        // y equals minus the height, so the bar's top edge sits at the screen's bottom and it
        // starts fully off screen.
        spelCP.setY(-spelCP.getHeight());
        spellBar = new SpellPanel(context);
        spelCP.addScript(spellBar);

        // zone indicator
        CompositeActor zonesIndicator = (CompositeActor) rootActor.getItem("zoneIndicator");
        // Moving the indicator into widgetsContainer takes it out of its old parent; its x pair
        // runs from 0 to minus its width, e.g. 0 to -80 for width 80, fully past the left edge.
        zonesIndicator.setX(0);
        this.zoneIndicatorScript = new ZoneSelector();
        zonesIndicator.addScript(zoneIndicatorScript);
        widgetsContainer.addActor(zonesIndicator);
        anchorLayout.registerActor(
                zonesIndicator,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.END,
                        ActorCurveLayout.SegmentEnd.START, zonesIndicator.getX(),
                        zonesIndicator.getX() - zonesIndicator.getWidth(), this.context.stage.getHeight() / 2
                        - zonesIndicator.getHeight() / 2 + GameContext.pixelsToWorldHeight(65), this.context.stage
                        .getHeight() / 2 - zonesIndicator.getHeight() / 2 + GameContext.pixelsToWorldHeight(65)));

        // bottom buttons
        CompositeActor bottomButtons = (CompositeActor) rootActor.getItem("crossroadBottomUI");
        ActorPositioner.alignActor(bottomButtons, context.stage);
        bottomButtons.addScript(new HudButtonsScript(context, game));
        // The x pair is equal and the second y is minus the height, which places the buttons just
        // below the bottom edge.
        anchorLayout.registerActor(
                bottomButtons,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.END, bottomButtons.getX(), bottomButtons.getX(), bottomButtons
                        .getY(), -bottomButtons.getHeight()));

        // drop widget
        CompositeActor dropWidget = (CompositeActor) rootActor.getItem("dropWidget");
        dropWidget.setTouchable(Touchable.disabled);
        // addActor on an actor's current parent removes it and appends it again, so the drop
        // widget becomes the last child and draws above the other HUD items.
        rootActor.addActor(dropWidget);
        dropWidgetScript = new LootDropScript(context);
        dropWidget.addScript(dropWidgetScript);

        // lazy drop
        CompositeActor lazyDropWidget = (CompositeActor) rootActor.getItem("lazyDrop");
        // Same re-append as the drop widget, so the lazy loot list draws on top; dropList points
        // to it.
        rootActor.addActor(lazyDropWidget);
        lazyDropScript = new LazyLootWidget(context);
        lazyDropWidget.addScript(lazyDropScript);
        dropList = lazyDropWidget;

        tutorialContainer = (CompositeActor) context.stage.currentActor.getItem("tutorialContainer");
        tutorialContainer.setTouchable(Touchable.disabled);

        chatDialog = new TutorialManager(context);

        // The chat button is tinted red until the guild feature is unlocked; onFeatureUnlocked
        // restores the default tint if the unlock arrives later.
        if (context.gameData.isFeatureUnlocked(GuildConstants.guildKey)) {
            ActorTint.tintDefaultRecursive(findCrossroadItem("chatBtn"));

        } else {
            ActorTint.tintRedRecursive(findCrossroadItem("chatBtn"));
        }

        // video gift widget
        CompositeActor videoGiftWidget = (CompositeActor) rootActor.getItem("videoGiftWidget");
        // This script is handed the actor through init rather than attached with addScript.
        this.videoGiftWidget = new ChestTimerScript(context);
        this.videoGiftWidget.init(videoGiftWidget);

        CompositeActor mineBuildingsWidget = (CompositeActor) rootActor.getItem("mineBuildingsWidget");
        mineBuildingsWidget.addScript(new PressFeedbackScript());
        // The second x is minus (x plus one and a half widths): for x 20 and width 60 it is -(20 +
        // 90) = -110.
        anchorLayout.registerActor(
                mineBuildingsWidget,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.START,
                        ActorCurveLayout.SegmentEnd.END, mineBuildingsWidget.getX(), -(mineBuildingsWidget.getX()
                        + mineBuildingsWidget.getWidth() * 3f / 2f), mineBuildingsWidget.getY(), mineBuildingsWidget
                        .getY()));
        mineBuildingsWidget.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.miningMenuDialog.open();
            }
        });

        CompositeActor mineBuildingsBtn = (CompositeActor) rootActor.getItem("mineBuildingsBtn");
        // The x is 7 pixels converted to world width, and the y pair is the vertical middle minus
        // 95 pixels; like the zone indicator the button is moved into widgetsContainer, so
        // findWidget finds it by name.
        mineBuildingsBtn.setX(GameContext.pixelsToWorldWidth(7));
        widgetsContainer.addActor(mineBuildingsBtn);
        anchorLayout.registerActor(
                mineBuildingsBtn,
                new ActorCurveLayout.CurveSegment(ActorCurveLayout.SegmentEnd.END, ActorCurveLayout.SegmentEnd.END,
                        ActorCurveLayout.SegmentEnd.START, mineBuildingsBtn.getX(), -(mineBuildingsBtn.getX() + mineBuildingsBtn.getWidth()), (context.stage.getHeight() - mineBuildingsBtn.getHeight())
                        * 0.5f - GameContext.pixelsToWorldHeight(95), (context.stage.getHeight() - mineBuildingsBtn.getHeight())
                        * 0.5f - GameContext.pixelsToWorldHeight(95)));
        mineBuildingsBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.miningMenuDialog.open();
            }
        });

        // Until the saved tutorial state equals the END step's index, both mine-building entry
        // points stay dimmed, red and untouchable; enableActor restores them.
        if (!(MessageDispatcher.getGame().gameData.getTutorialState() == TutorialSystem.TutorialStep.END.getIndex())) {
            disableActor(mineBuildingsBtn);
            disableActor(mineBuildingsWidget);
        }

        loadingIndicator = new LoadingIndicator(context, rootActor);

        CompositeActor subtitles = (CompositeActor) rootActor.getItem("subtitles");
        subtitles.addScript(new SubtitleScript());
    }

    /**
     * Call each frame with the frame's delta; without it the registered actors never move and the
     * tutorial chat never updates.
     */
    public void updateLayout(float dt) {
        anchorLayout.updateLayout(dt);
        chatDialog.update(dt);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"FEATURE_UNLOCKED",
                "MULIPLAYER_MODE_INITIATED", "GAME_MODE_INITIATED", "INVITE_REWARD_RECEIVED"};
    }

    @Override
    public void onMessage(String type, Object data) {
        // Checks run in order and each handled type returns; a type with no branch here does
        // nothing.
        if (type.equals("GAME_MODE_INITIATED")) {
            zoneIndicatorScript.setRootVisible(true);
            return;
        }
        if (type.equals("MULIPLAYER_MODE_INITIATED")) {
            zoneIndicatorScript.setRootVisible(false);
            return;
        }
        if (type.equals("FEATURE_UNLOCKED")) {
            // The data of FEATURE_UNLOCKED is cast to String, so senders must pass the feature key
            // as a String.
            onFeatureUnlocked((String) data);
        }
    }

    /**
     * Only the guild key has an effect: it restores the chat button's tint and reveals the user
     * item in the settings menu.
     */
    private void onFeatureUnlocked(String featureKey) {
        if (featureKey.equals(GuildConstants.guildKey)) {
            ActorTint.tintDefaultRecursive(findCrossroadItem("chatBtn"));
            settingsMenu.showUserItem();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    /**
     * Hides the HUD and stops its touches for a scripted scene; show brings both back.
     */
    public void hide() {
        rootActor.setVisible(false);
        rootActor.setTouchable(Touchable.disabled);
    }

    public void show() {
        // Touchable.enabled lets rootActor itself take touches as well as its children.
        rootActor.setVisible(true);
        rootActor.setTouchable(Touchable.enabled);
    }

    /**
     * The counters refresh themselves each frame; these bring them up to date at once.
     */
    public void updateCrystals() {
        // act(0) runs the script's per-frame update with zero elapsed time.
        crystalsScript.act(0);
    }

    public void updateCoins() {
        cashScript.act(0);
    }

    /**
     * rootActor is the uiRoot of the screen given to the constructor; this looks in the current
     * game screen's uiRoot, which is the same tree only while that screen is current.
     */
    public com.badlogic.gdx.scenes.scene2d.Actor getUiItem(String itemName) {
        return context.getGameScreen().uiRoot.getItem(itemName);
    }

    /**
     * The text is upper-cased with the project's locale and the popup is centred across, 100
     * pixels below the top. It grows from 0.7 to full size while fading in over 0.2 s, holds for
     * delay seconds, then grows to 1.3 while fading out over 0.2 s, so it lasts delay + 0.4 s.
     */
    public void showTextPopup(String text, float delay) {
        CompositeActor actor = (CompositeActor) getUiItem("textPopup");
        ((Label) actor.getItem("text")).setText(text.toUpperCase(context.projectManager.getLocale()));
        actor.setTouchable(Touchable.disabled);
        // Clearing running actions lets a new popup restart the animation instead of stacking on
        // top of an old one.
        actor.clearActions();
        actor.setX(context.stage.getWidth() / 2 - actor.getWidth() / 2);
        actor.setY(context.stage.getHeight() - actor.getHeight() - GameContext.pixelsToWorldHeight(100));
        // A centred origin makes the scaling grow and shrink around the middle.
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        actor.getColor().a = 0;
        actor.setScale(0.7f);
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f),
                Actions.alpha(1, 0.2f)), Actions.delay(delay),
                Actions.parallel(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.alpha(0, 0.2f))));
    }

    public void showPhrase(String text, float delay, float deltaX, float deltaY) {
        CompositeActor actor = (CompositeActor) getUiItem("phraseBubble");
        Label phraseLbl = (Label) actor.getItem("lbl");
        com.badlogic.gdx.scenes.scene2d.ui.Image phraseBackground = (com.badlogic.gdx.scenes.scene2d.ui.Image) actor.getItem("bg");
        phraseLbl.setText(text);
        // Wrap is off, so layout.width is the full single-line text width; the x and y passed here
        // don't change that width.
        com.badlogic.gdx.graphics.g2d.GlyphLayout layout = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(phraseLbl.getStyle().font).setText(phraseLbl.getText(),
                com.badlogic.gdx.Gdx.graphics.getWidth() / 2, com.badlogic.gdx.Gdx.graphics.getHeight() / 2, 50, 8, false);


        // dx is the label's left inset within the bubble, so the background gets that padding on
        // both sides: text width 120 with dx 15 gives 150.
        float dx = (phraseLbl.getX() - phraseBackground.getX());
        phraseBackground.setWidth(layout.width + dx * 2);
        actor.setTouchable(Touchable.disabled);
        actor.clearActions();
        // Centring uses the bubble actor's own width, which this method never changes, then shifts
        // by deltaX and deltaY.
        actor.setX(context.stage.getWidth() / 2 - actor.getWidth() / 2 + deltaX);
        actor.setY(context.stage.getHeight() / 2 - actor.getHeight() / 2 + deltaY);
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        actor.getColor().a = 0;
        actor.setScale(0.7f);
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.2f),
                Actions.alpha(1, 0.2f)), Actions.delay(delay),
                Actions.parallel(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.alpha(0, 0.2f))));
    }

    public void showPopup(String text) {
        // Shows the text popup with a one-second hold.
        showTextPopup(text, 1);
    }

    /**
     * enableActor undoes all three steps: touch, half alpha and red tint.
     */
    public void disableActor(CompositeActor actor) {
        actor.setTouchable(Touchable.disabled);
        actor.getColor().a = 0.5f;
        ActorTint.tintRedRecursive(actor);
    }

    public void enableByName(String actorName) {
        // Unlike enableAll, this does no null check on a missing name.
        enableActor(findActor(actorName));
    }

    public void enableWidget(String actorName) {
        // Looks in widgetsContainer, where the zone indicator and the mine-buildings button were
        // moved.
        enableActor(findWidget(actorName));
    }

    public void enableActor(CompositeActor actor) {
        actor.setTouchable(Touchable.enabled);
        actor.getColor().a = 1;
        ActorTint.tintDefaultRecursive(actor);
    }

    /**
     * isTouchable is true only for Touchable.enabled, so childrenOnly also counts as not enabled;
     * alpha and tint are not checked.
     */
    public boolean isActorEnabled(CompositeActor actor) {
        return actor.isTouchable();
    }

    public boolean isEnabled(String actorName) {
        return isActorEnabled(findActor(actorName));
    }

    /**
     * Names that find no actor are skipped quietly instead of failing.
     */
    public void disableAll(String... actorNames) {
        for (int i = 0; i < actorNames.length; i++) {
            CompositeActor actor = findActor(actorNames[i]);
            if (actor != null) {
                disableActor(actor);
            }
        }
    }

    public void enableAll(String... actorNames) {
        for (int i = 0; i < actorNames.length; i++) {
            CompositeActor actor = findActor(actorNames[i]);
            if (actor != null) {
                enableActor(actor);
            }
        }
    }

    public CompositeActor findActor(String actorName) {
        // Goes through the current game screen's HUD and its uiRoot, not through this instance's
        // rootActor.
        return (CompositeActor) context.getGameScreen().hud.getUiItem(actorName);
    }

    public CompositeActor findWidget(String actorName) {
        // Group.findActor searches by actor name through every descendant of widgetsContainer.
        return (CompositeActor) context.getGameScreen().hud.widgetsContainer.findActor(actorName);
    }

    public CompositeActor findCrossroadItem(String name) {
        // The chat button and other bottom controls live inside the crossroadBottomUI composite,
        // so they are looked up in it.
        return (CompositeActor) ((CompositeActor) rootActor.getItem("crossroadBottomUI")).getItem(name);
    }
}
