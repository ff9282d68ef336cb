/*
 * Runs a slide-out menu with user, settings and community groups over the game screen. init moves
 * the three groups from the root actor into a table stacked from the top, wires the toggles and
 * buttons, and fills the labels from saved game data. show slows the game world, fades and
 * disables the HUD, freezes the side panel in the curve layout and slides both panels. hide undoes
 * each step and unfreezes the side panel only after its slide ends. While the menu is open, a
 * gesture listener on the game screen's resources closes it on any touch down, and a LEVEL_CHANGED
 * message refreshes the level label.
 */
package com.gartevik.demolisher;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.ActorCurveLayout;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ToggleLayerScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.Platform;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

/**
 * Registered with MessageDispatcher as an observer and attached to a CompositeActor as a script,
 * so both the message system and the scene drive it.
 */
public class MainMenuScript implements MessageObserver, IActorScript{

    /**
     * Built in init and added to the game screen's resources only between show and hide, so a
     * touch down anywhere outside the menu closes it while it is open.
     */
    private DebugInputHandler.GestureListener touchListener;

    private CompositeActor rootActor;

    private CompositeActor userItem;
    private CompositeActor settingsItem;
    private CompositeActor communityItem;

    private Label usernameLabel;
    private Label levelLabel;

    private Image backgroundImage;
    private CompositeActor googlePlayBtn;
    private ToggleLayerScript musicToggleScript;
    private ToggleLayerScript soundToggleScript;
    private ToggleLayerScript notificationToggleScript;

    private CompositeActor musicToggle;
    private CompositeActor soundToggle;
    private CompositeActor notificationToggle;

    private CompositeActor languageBtn;
    private CompositeActor twitterBtn;
    private CompositeActor facebookBtn;
    private CompositeActor redditBtn;
    private CompositeActor aboutBtn;
    private CompositeActor reportBtn;

    private final String twitterUrl = "http://twitter.com/MinerGameOfficial";
    private final String facebookUrl = "https://www.facebook.com/Miner-Game-000000000000000/";
    private final String redditUrl = "https://www.reddit.com/r/minergame/";
    private final String websiteUrl = "http://studio.example/miner-game/";
    private CompositeActor recordVideoBtn;
    private Image recIcon;
    private Label recordVideoLbl;
    private Label stopRecordingLbl;

    private Vector2 tmpVector = new Vector2();

    /**
     * Panel that show slides right by the menu's width and hide slides back to x 0.
     */
    private final CompositeActor sidePanel;
    /**
     * Becomes true only when the opening slide ends and false only when the closing slide ends, so
     * it stays false during the 0.1 s open slide and true during the 0.1 s close slide.
     */
    public boolean opened;
    /**
     * show freezes the side panel in this layout before sliding it, and hide unfreezes it only in
     * the run action after the closing slide.
     */
    private final ActorCurveLayout panelManager;

    /**
     * Registers for messages at construction, before init runs. onMessage uses levelLabel, which
     * init sets, so init must run before any LEVEL_CHANGED arrives.
     */
    public MainMenuScript(CompositeActor sidePanel, ActorCurveLayout panelManager) {
        MessageDispatcher.register(this);

        this.sidePanel = sidePanel;
        this.panelManager = panelManager;
    }

    @Override
    public void init(final CompositeActor rootActor) {
        this.rootActor = rootActor;

        // The root actor must contain items named bg, userItem, settingsItem and communityItem
        // with the types cast here.
        backgroundImage = (Image)this.rootActor.getItem("bg");
        // Background and root take the stage height, so the menu covers the full height of the
        // screen.
        backgroundImage.setHeight(MessageDispatcher.getGame().stage.getHeight());
        this.rootActor.setHeight(MessageDispatcher.getGame().stage.getHeight());

        final Table table = new Table();
        table.setFillParent(true);
        table.top();

        userItem = (CompositeActor) this.rootActor.getItem("userItem");
        settingsItem = (CompositeActor) this.rootActor.getItem("settingsItem");
        communityItem = (CompositeActor) this.rootActor.getItem("communityItem");

        // The groups are taken off the root and added through the table, which stacks them from
        // the top with padding instead of keeping their editor positions.
        rootActor.removeActor(userItem);
        rootActor.removeActor(settingsItem);
        rootActor.removeActor(communityItem);

        // Padding is given in pixels and converted to world units: 15 above the first group and 5
        // above and below each gap after it.
        table.add(userItem).padBottom(GameContext.pixelsToWorldWidth(5)).padTop(GameContext.pixelsToWorldWidth(15)).row();
        table.add(settingsItem).padBottom(GameContext.pixelsToWorldWidth(5)).padTop(GameContext.pixelsToWorldWidth(5)).row();
        table.add(communityItem).padBottom(GameContext.pixelsToWorldWidth(5)).padTop(GameContext.pixelsToWorldWidth(5)).row();

        this.rootActor.addActor(table);

        usernameLabel = userItem.getItem("username", Label.class);
        levelLabel = userItem.getItem("lvl", Label.class);

        // The user item stays tinted red and untouchable until the guild feature is unlocked.
        // showUserItem and hideUserItem can change this later.
        if (MessageDispatcher.getGame().gameData.isFeatureUnlocked(GuildConstants.guildKey)) {
            showUserItem();
        } else {
            hideUserItem();
        }



        googlePlayBtn = (CompositeActor) settingsItem.getItem("googlePlayBtn");
        googlePlayBtn.addScript(new PressFeedbackScript());

        Image googleIcon = (Image) settingsItem.getItem("googleIcon");
        Image iosIcon = (Image) settingsItem.getItem("iosIcon");

        Label googleLabel = (Label) googlePlayBtn.getItem("googleLbl");
        Label iosLabel = (Label) googlePlayBtn.getItem("iosLbl");

        // iOS and desktop keep the iOS icon and label, and every other platform keeps the Google
        // ones. The click handler uses the same test to pick a menu.
        if (MessageDispatcher.getGame().gameData.isIos() || Gdx.app.getType() == ApplicationType.Desktop) {
            googleIcon.setVisible(false);
            googleLabel.setVisible(false);
        } else {
            iosIcon.setVisible(false);
            iosLabel.setVisible(false);
        }

        // Runs after the check above and overrides it on the Amazon platform type: both icons are
        // hidden and the Google label is reused with the text Game Circle.
        if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
            googleIcon.setVisible(false);
            iosIcon.setVisible(false);
            iosLabel.setVisible(false);
            googleLabel.setVisible(true);
            googleLabel.setText("Game Circle");
        }

        musicToggle = (CompositeActor) settingsItem.getItem("musicToggle");
        musicToggle.addScript(new PressFeedbackScript());
        // Each toggle gets press feedback and a ToggleLayerScript whose starting state is the
        // saved setting. Its click listener flips that state and writes it back.
        musicToggleScript = new ToggleLayerScript();
        musicToggle.addScript(musicToggleScript);
        musicToggleScript.setOn(MessageDispatcher.getGame().gameData.isMusicOn());

        soundToggle = (CompositeActor) settingsItem.getItem("soundToggle");
        soundToggle.addScript(new PressFeedbackScript());
        soundToggleScript = new ToggleLayerScript();
        soundToggle.addScript(soundToggleScript);
        soundToggleScript.setOn(MessageDispatcher.getGame().gameData.isSoundOn());

        notificationToggle = (CompositeActor) settingsItem.getItem("notificationToggle");
        notificationToggle.addScript(new PressFeedbackScript());
        notificationToggleScript = new ToggleLayerScript();
        notificationToggle.addScript(notificationToggleScript);
        notificationToggleScript.setOn(MessageDispatcher.getGame().gameData.isNotificationsOn());


        languageBtn = (CompositeActor) settingsItem.getItem("languageBtn");
        languageBtn.addScript(new PressFeedbackScript());

        twitterBtn = (CompositeActor) communityItem.getItem("twitterBtn");
        twitterBtn.addScript(new PressFeedbackScript());
        facebookBtn = (CompositeActor) communityItem.getItem("facebookBtn");
        facebookBtn.addScript(new PressFeedbackScript());
        redditBtn = (CompositeActor) communityItem.getItem("redditBtn");
        redditBtn.addScript(new PressFeedbackScript());
        aboutBtn = (CompositeActor) communityItem.getItem("aboutBtn");
        aboutBtn.addScript(new PressFeedbackScript());
        reportBtn = (CompositeActor) communityItem.getItem("reportBtn");
        reportBtn.addScript(new PressFeedbackScript());

        recordVideoBtn = (CompositeActor) communityItem.getItem("recordVideoBtn");
        recordVideoBtn.addScript(new PressFeedbackScript());
        recIcon = (Image) communityItem.getItem("recIcon");

        // Video recording is hidden on the Amazon platform type, and its click handler also
        // returns early there.
        if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
            recordVideoBtn.setVisible(false);
            recIcon.setVisible(false);
        }

        registerListeners();

        // Only touch down has an effect; swipes, drags, touch up and key up are ignored while the
        // menu is open.
        touchListener = new DebugInputHandler.GestureListener() {
            @Override
            public void onTouchDown(float sx, float sy) {
                hide();
            }

            @Override
            public void onSwipe(int swipeDirection) {

            }

            @Override
            public void onTouchUp(float sx, float sy) {

            }

            @Override
            public void onDrag(Vector2 delta, float sx, float sy) {

            }

            @Override
            public void onKeyUp(int character) {

            }
        };

        // These run last because they need settingsItem and levelLabel, which are assigned above.
        setupLanguage();
        updateLevelLabel();
    }

    /**
     * Looks up the saved language code in saveData.languages, then sets the flag image on
     * languageLbl and the language name, upper-cased with the project manager's locale, on the
     * language button.
     */
    private void setupLanguage() {
        String lang = PlayerData.getLanguage2();
        ImageUtils.applyRegionByName(settingsItem.getItem("languageLbl", CompositeActor.class).getItem("img", Image.class),
                MessageDispatcher.getGame().saveData.languages.get(lang).getFlagRegion());

        settingsItem.getItem("languageBtn", CompositeActor.class).getItem("lbl", Label.class).setText(MessageDispatcher.getGame().saveData.languages.get(lang).getName().toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));

    }

    /**
     * The stored level is zero-based. For example, a stored 4 is shown as 5 through the
     * $O2D_LBL_LVL template.
     */
    private void updateLevelLabel() {
        int currentLevel = MessageDispatcher.getGame().gameData.getCurrentLevel() + 1;
        levelLabel.setText(MessageDispatcher.localize("$O2D_LBL_LVL", currentLevel));
    }

    private void registerListeners() {
        // The menu closes first. The Amazon platform type gets an info dialog and no menu, iOS and
        // desktop open the game-center menu, and others open the play-services menu, matching the
        // icon chosen in init.
        googlePlayBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
                    MessageDispatcher.getGame().dialogManager.infoDialog.show("Coming Soon", "Coming soon");
                    return;
                }
                if (MessageDispatcher.getGame().gameData.isIos() || Gdx.app.getType() == ApplicationType.Desktop) {
                    MessageDispatcher.getGame().dialogManager.gameCenterMenu.open();
                } else {
                    MessageDispatcher.getGame().dialogManager.playServicesMenu.open();
                }
            }
        });

        musicToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The music toggle flips before the click sound plays, while the sound and
                // notification toggles play the sound first.
                musicToggleScript.toggle();
                // lifecycle is created on demand when it is still null, before playing the click.
                // Each toggle then stores its new state in gameData and saves the data source.
                if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().gameData.setMusicOn(musicToggleScript.isOn());
                MessageDispatcher.getGame().dataSource.save();
            }
        });

        soundToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                soundToggleScript.toggle();
                MessageDispatcher.getGame().gameData.setSoundOn(soundToggleScript.isOn());
                MessageDispatcher.getGame().dataSource.save();
            }
        });

        notificationToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                notificationToggleScript.toggle();
                MessageDispatcher.getGame().gameData.setNotificationsOn(notificationToggleScript.isOn());
                // Turning notifications off also calls platformBridge.openBrowser; turning them on
                // does not.
                if (!notificationToggleScript.isOn()) {
                    MainGame.platformBridge.openBrowser();
                }
                MessageDispatcher.getGame().dataSource.save();
            }
        });

        languageBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                MessageDispatcher.getGame().dialogManager.languagesDialog.open();
            }
        });

        // The four link buttons differ only in the URL they pass to openUrl. Unlike most other
        // buttons, they leave the menu open.
        twitterBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openUrl(twitterUrl);
            }
        });
        facebookBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openUrl(facebookUrl);
            }
        });
        redditBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openUrl(redditUrl);
            }
        });
        aboutBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openUrl(websiteUrl);
            }
        });
        // Closes the menu first. On the Amazon platform type it shows an info dialog and returns
        // before the click sound; elsewhere it plays the click and starts a report through
        // gameProgress.
        reportBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                hide();

                if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
                    MessageDispatcher.getGame().dialogManager.infoDialog.show("Coming Soon", "Coming soon");
                    return;
                }

                if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                MessageDispatcher.getGame().gameProgress.startReport();
            }
        });

        recordVideoLbl = (Label) recordVideoBtn.getItem("recordVideoLbl");
        stopRecordingLbl = (Label) recordVideoBtn.getItem("stopRecordingLbl");
        // Starts hidden so only the record label shows on the button.
        stopRecordingLbl.setVisible(false);

        // The handler returns at once on the Amazon platform type, where the button is also
        // hidden.
        recordVideoBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
                    return;
                }

                if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                // On iOS and desktop the shared recordState acts as a small state machine. A press
                // in STATIC moves it to PROCESSING and opens the record view. A press in RECORDING
                // moves it to PROCESSING and sends VIDEO_RECORDING_ENDED. A press in PROCESSING
                // does nothing. Other platforms always send OPEN_VIDEO_RECORD_VIEW without
                // touching the state.
                if (MessageDispatcher.getGame().gameData.isIos() || Gdx.app.getType() == ApplicationType.Desktop) {
                    Log2.log("Recording State: ", MessageDispatcher.getGame().recordState);
                    switch (MessageDispatcher.getGame().recordState) {
                        case RECORDING:
                            MessageDispatcher.getGame().recordState = MainGame.RecordState.PROCESSING;
                            MessageDispatcher.sendEmpty("VIDEO_RECORDING_ENDED");
                            break;
                        case PROCESSING:
                            break;
                        case STATIC:
                            MessageDispatcher.getGame().recordState = MainGame.RecordState.PROCESSING;
                            MessageDispatcher.sendEmpty("OPEN_VIDEO_RECORD_VIEW");
                            break;
                    }
                } else {
                    MessageDispatcher.sendEmpty("OPEN_VIDEO_RECORD_VIEW");
                }
            }
        });

        // Plays the click and closes the menu before deciding whether to offer a rename.
        userItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                hide();
                // A rename is offered only while the change count is below 1, so once a name has
                // been changed the click just closes the menu.
                if (MessageDispatcher.getGame().gameData.getPlayerNameChangeCount() < 1) {
                    // Desktop opens the rename dialog directly. Other platforms need the guild
                    // feature unlocked and then a successful request plus a sign-in check.
                    if (Gdx.app.getType() == ApplicationType.Desktop) {
                        MessageDispatcher.getGame().dialogManager.changeNameDialog.open();
                    } else {
                        if (MessageDispatcher.getGame().gameData.isFeatureUnlocked(GuildConstants.guildKey)) {
                            // a request to a public host checks connectivity before signing in
                            Net.HttpRequest request = new HttpRequestBuilder().newRequest()
                                    .method("GET")
                                    .url("https://google.com").build();
                            // The listener's callbacks arrive off the render thread. The sign-in
                            // state is worked out there, and all dialog work is posted back with
                            // postRunnable, because libGDX scene2d must be changed only on the
                            // render thread.
                            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                                @Override
                                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                    boolean result = false;
                                    // Android counts as signed in only with a non-null, non-empty
                                    // account id, and iOS asks the bridge. Any other application
                                    // type stays false and gets the sign-in error dialog.
                                    switch (Gdx.app.getType()) {
                                        case Android:
                                            String id = MainGame.platformBridge.getAccountId();
                                            if (id != null && id.length() > 0) {
                                                result = true;
                                            }
                                            break;
                                        case iOS:
                                            result = MainGame.platformBridge.isSignedIn();
                                            break;
                                        default:
                                            break;
                                    }

                                    // Copied into a final local so the anonymous Runnable can
                                    // capture it.
                                    final boolean signedIn = result;
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                    if (signedIn) { // signing in
                                        MessageDispatcher.getGame().dialogManager.changeNameDialog.open();
                                    } else { // showing sign-in error message
                                        MessageDispatcher.getGame().dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_SIGN_IN"), MessageDispatcher.localize("$SIGN_IN_ERROR"), new ConfirmDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                MessageDispatcher.getGame().dialogManager.okConfirmDialog.close();
                                            }
                                        });
                                    }
                                        }
                                    });
                                }

                                @Override
                                public void failed(Throwable t) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                    MessageDispatcher.getGame().dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_CONNECT_TO_INTERNET"), MessageDispatcher.localize("$CONNECTIVITY_ERROR"), new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            MessageDispatcher.getGame().dialogManager.okConfirmDialog.close();
                                        }
                                    });
                                        }
                                    });
                                }

                                @Override
                                public void cancelled() {
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the link buttons: creates lifecycle when it is null, plays the click, then hands
     * the URL to the tracker to open.
     */
    private void openUrl(String url) {
        if (MessageDispatcher.getGame().lifecycle == null) MessageDispatcher.getGame().initLifecycle();
        MessageDispatcher.getGame().lifecycle.playSound("button_click");
        MessageDispatcher.getGame().tracker.openUrl(url);
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    /**
     * Shows or hides the menu's side panel without sliding it (tablets hide it while a prompt is
     * out).
     */
    public void setShown(boolean shown) {
        sidePanel.setVisible(shown);
    }

    /**
     * Closes the shop and quests dialogs if they are shown before opening the menu.
     */
    public void show() {

        if (MessageDispatcher.getGame().dialogManager.shopDialog.shown) {
            MessageDispatcher.getGame().dialogManager.shopDialog.close();
        }
        if (MessageDispatcher.getGame().dialogManager.questsDialog.shown) {
            MessageDispatcher.getGame().dialogManager.questsDialog.close();
        }

        // The menu is made visible at once; opened turns true only after the slide ends.
        rootActor.setVisible(true);
        // The game world runs at 0.3 speed while the menu is open, and hide restores it to 1.
        MessageDispatcher.getGame().gameWorld.timeScale = 0.3f;
        MessageDispatcher.getGame().getGameScreen().resources.addListener(touchListener);
        // The HUD fades over 0.1 s and only then becomes invisible. Its touch is disabled at once,
        // so it cannot be tapped during the fade.
        MessageDispatcher.getGame().getGameScreen().hud.rootActor.addAction(Actions.sequence(
                Actions.fadeOut(0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MessageDispatcher.getGame().getGameScreen().hud.rootActor.setVisible(false);
                    }
                })
        ));
        MessageDispatcher.getGame().getGameScreen().hud.rootActor.setTouchable(Touchable.disabled);
        // The side panel is frozen in the layout before its move action starts, and stays frozen
        // until hide finishes.
        panelManager.freezeActor(sidePanel);
        // The side panel slides right to the menu's width while the root slides to x 0, both over
        // 0.1 s with pow2 easing. For a 200-unit-wide menu, the panel ends at x 200.
        sidePanel.addAction(Actions.moveTo(rootActor.getWidth(), sidePanel.getY(), 0.1f, Interpolation.pow2));
        rootActor.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.1f, Interpolation.pow2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        opened = true;
                    }
                })
        ));
    }

    /**
     * Makes the root invisible at once, so its slide to minus its own width runs unseen. The HUD
     * is shown, faded in and made touchable again without waiting. The time scale and gesture
     * listener are restored immediately, while opened and the panel unfreeze change only after 0.1
     * s.
     */
    public void hide() {
        rootActor.setVisible(false);
        MessageDispatcher.getGame().gameWorld.timeScale = 1f;
        MessageDispatcher.getGame().getGameScreen().resources.removeListener(touchListener);
        MessageDispatcher.getGame().getGameScreen().hud.rootActor.setVisible(true);
        MessageDispatcher.getGame().getGameScreen().hud.rootActor.addAction(Actions.fadeIn(0.1f));
        MessageDispatcher.getGame().getGameScreen().hud.rootActor.setTouchable(Touchable.enabled);
        sidePanel.addAction(Actions.moveTo(0, sidePanel.getY(), 0.1f, Interpolation.pow2));
        rootActor.addAction(Actions.sequence(
                Actions.moveTo(-rootActor.getWidth(), 0, 0.1f, Interpolation.pow2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        opened = false;
                        panelManager.unfreezeActor(sidePanel);
                    }
                })
        ));
    }

    /**
     * Converts the menu's right edge from stage to screen coordinates and truncates it to an int.
     * For example, a root at x 0 with width 200 gives the screen x of stage point 200. The root
     * must be on a stage, and tmpVector is reused so no vector is allocated per call.
     */
    public int getRightEdgeScreenX() {
        float x = rootActor.getX() + rootActor.getWidth();
        tmpVector.set(x, 0);
        rootActor.getStage().stageToScreenCoordinates(tmpVector);
        return (int) tmpVector.x;
    }

    @Override
    public String[] getMessages() {
        // LEVEL_CHANGED is the only message this observer subscribes to and handles.
        return new String[]{
                "LEVEL_CHANGED",
        };
    }

    @Override
    public void onMessage(String msg, Object data) {

        if (msg.equals("LEVEL_CHANGED")) {
            updateLevelLabel();
        }
    }

    @Override
    public MessageMode[] getModes() {
        // Returns an empty array, so no message modes are given.
        return new MessageMode[0];
    }

    /**
     * Requires init to have run, since usernameLabel is set there.
     */
    public void setUsername(String u) {
        usernameLabel.setText(u);
    }

    /**
     * These four methods never change visibility. They only switch between the default tint with
     * touch enabled and a red tint with touch disabled.
     */
    public void showUserItem() {
        ActorTint.tintDefaultRecursive(userItem);
        userItem.setTouchable(Touchable.enabled);
    }

    public void hideUserItem() {
        ActorTint.tintRedRecursive(userItem);
        userItem.setTouchable(Touchable.disabled);
    }

    public void hideReportButton() {
        ActorTint.tintRedRecursive(reportBtn);
        reportBtn.setTouchable(Touchable.disabled);
    }

    public void showReportButton() {
        ActorTint.tintDefaultRecursive(reportBtn);
        reportBtn.setTouchable(Touchable.enabled);
    }
}
