/*
 * Drives the settings menu of a running desktop game with real taps and checks what reaches the
 * platform, the tracker, the log and the message bus. start boots a local GameServer and a game
 * whose save is patched before launch. wrap then swaps the platform bridge and the tracker for
 * recorders and installs a recording logger, and clear empties the three recorders before every
 * test. Tests run in name order against one shared game, so later tests lean on earlier state: e
 * reuses the cloud dialog left open by d, and y and z restart the game. tap only taps once
 * hit-testing really reaches the actor, and menu opens the settings menu when it is not already
 * open.
 */
package com.gartevik.demolisher.logic.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.SaveData;
import com.gartevik.demolisher.desktop.DesktopGame;
import com.gartevik.demolisher.util.AesCrypto;
import com.gartevik.demolisher.util.Platform;
import com.gartevik.server.GameServer;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings menu and what it reaches on the desktop start: toggles, links, video record, sign
 * in, cloud saves, invites, the rating, analytics, remote config and the language, for a player in
 * segment 6 with the guild unlocked (the user item is locked until then), with the server stand-in on this machine. The platform and the tracker are wrapped so calls are seen without opening a browser;
 * the desktop answers what it answers (no account, no cloud, restart), and a host's other answers
 * are sent with MessageDispatcher as the host sends them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {
    /**
     * The one game all tests share; y and z replace it with the instance DesktopGame.restarted()
     * returns, so code after a restart must read this field again.
     */
    private static MainGame game;
    /**
     * Message names seen by DesktopGame.record, limited to the ids wrap lists; synchronized lists
     * let the game side add while the test reads.
     */
    private static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Platform method names, each followed by its first argument when it has one, plus the
     * tracker's calls, kept in call order; b compares the whole list, so its order matters.
     */
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only log(tag, message) is recorded, as "tag: message"; the other levels are just passed on.
     */
    private static final List<String> logged = Collections.synchronizedList(new ArrayList<>());
    /**
     * The proxy answers isSignedIn from this flag, which d flips to act as a host signing in and
     * out; it starts false.
     */
    private static boolean signedIn;
    private static GameServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Set first, before the server or the game is created.
        System.setProperty("demolisher.host", "127.0.0.1");
        server = new GameServer();
        server.start();
        // The lambda edits the save before the game uses it: tutorial state 5, segment 6 and the
        // guild key, which unlocks the user item that d taps.
        game = DesktopGame.startWith(save -> {
            save.tutorialState = 5;
            save.mineData.currentSegment = 6;
            save.featureUnlockMap.add(com.gartevik.demolisher.GuildConstants.guildKey);
        });
        // Must run after startWith, because it replaces fields on MainGame and on the game it
        // returned.
        wrap();
    }

    /** Records what reaches the platform, the tracker, the log and the host; the platform still answers. */
    private static void wrap() throws Exception {
        // Kept so the proxy can still hand every other call to the desktop platform.
        final Platform desktop = MainGame.platformBridge;
        MainGame.platformBridge = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class[]{Platform.class},
                (proxy, method, args) -> {
                    // Returned before the recording and the delegation, so polling the sign-in
                    // state never shows up in calls and never reaches the desktop.
                    if (method.getName().equals("isSignedIn")) return signedIn;
                    // For example, setNotificationsOn(false) is recorded as "setNotificationsOn
                    // false", and a call with no arguments as its bare name.
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    // The desktop still answers, and those answers (no account, no cloud) are what
                    // e expects back.
                    return method.invoke(desktop, args);
                });
        // The tracker is replaced outright: the three overrides record the call and return, so no
        // browser or store opens.
        game.tracker = new com.d.a_2() {
            public void openUrl(String url) {
                calls.add("openUrl " + url);
            }

            public void openMarket() {
                calls.add("openMarket");
            }

            public void rateApp() {
                calls.add("rateApp");
            }
        };
        // Kept so every call is still forwarded to the logger that was in place.
        final ApplicationLogger logger = Gdx.app.getApplicationLogger();
        // Installed through DesktopGame.run so Gdx.app is changed on the game's side.
        DesktopGame.run(() -> Gdx.app.setApplicationLogger(new ApplicationLogger() {
            public void log(String tag, String message) {
                logged.add(tag + ": " + message);
                logger.log(tag, message);
            }

            public void log(String tag, String message, Throwable exception) {
                logger.log(tag, message, exception);
            }

            public void error(String tag, String message) {
                logger.error(tag, message);
            }

            public void error(String tag, String message, Throwable exception) {
                logger.error(tag, message, exception);
            }

            public void debug(String tag, String message) {
                logger.debug(tag, message);
            }

            public void debug(String tag, String message, Throwable exception) {
                logger.debug(tag, message, exception);
            }
        }));
        // Only these ids are recorded into sent; e records the replies it needs into its own list.
        DesktopGame.record(sent, "MUSIC_TOGGLED", "SOUND_TOGGLED", "RESTART_APP", "OPEN_VIDEO_RECORD_VIEW", "VIDEO_RECORDING_ENDED", "SIGN_IN", "SIGN_OUT", "SIGN_IN_THEN_INVITE", "SAVED_GAMES_SAVE", "SAVED_GAMES_LOAD");
    }

    @Before
    public void clear() {
        // Runs before each test so exact-list checks such as those in b and c see only that test's
        // calls.
        sent.clear();
        calls.clear();
        logged.clear();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The game is reset before the server it talks to is stopped.
        DesktopGame.reset();
        server.stop();
    }

    /** Waits until the actor is the one a touch on its middle reaches (dialogs slide in), then taps it. */
    private static void tap(Actor actor) throws Exception {
        // A one-slot array, because the lambda can't assign a local; it keeps the last hit for the
        // failure message.
        final String[] seen = new String[1];
        try {
            DesktopGame.waitUntil(() -> {
                // The actor's centre is mapped to stage coordinates on every poll, because a
                // sliding dialog keeps moving it.
                com.badlogic.gdx.math.Vector2 p = actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
                // An actor that isn't on a stage yet gives no hit, and the wait goes on.
                Actor hit = actor.getStage() == null ? null : actor.getStage().hit(p.x, p.y, true);
                seen[0] = hit + " at " + p;
                // The hit may be a child such as the button's label, so any descendant counts.
                return hit != null && hit.isDescendantOf(actor);
            }, 3);
        } catch (AssertionError e) {
            // When the wait runs out, the error names the actor and what the touch reached
            // instead.
            throw new AssertionError(actor.getName() + ": the touch reaches " + seen[0], e);
        }
        DesktopGame.tap(actor);
    }

    private static CompositeActor menu(String panel, String item) throws Exception {
        CompositeActor settings = (CompositeActor) game.getGameScreen().hud.rootActor.getItem("settingsView");
        // When the menu is closed or the view hidden, the helper waits for any closing to finish,
        // taps menuBtn, waits for opened and gives two frames for layout.
        if (!game.getGameScreen().hud.settingsMenu.opened || !settings.isVisible()) {
            DesktopGame.waitUntil(() -> !game.getGameScreen().hud.settingsMenu.opened, 5);
            tap(game.getGameScreen().hud.rootActor.getItem("menuBtn"));
            DesktopGame.waitUntil(() -> game.getGameScreen().hud.settingsMenu.opened, 5);
            DesktopGame.frames(2);
        }
        CompositeActor group = (CompositeActor) settings.getItem(panel);
        // A null item returns the panel itself, which is how d taps userItem.
        return item == null ? group : (CompositeActor) group.getItem(item);
    }

    private static CompositeActor dialogItem(Object dialog, String item) throws Exception {
        // The dialog's "actor" field is read through DesktopGame.field, and the item is looked up
        // inside it.
        CompositeActor actor = DesktopGame.field(dialog, "actor");
        return (CompositeActor) actor.getItem(item);
    }

    private static String savedText() throws Exception {
        // The saved game sits encrypted under one preferences key; it is read through
        // DesktopGame.call and then decrypted.
        return AesCrypto.decrypt(DesktopGame.call(() -> Gdx.app.getPreferences("Demolisher").getString("Demolisher Preferences")));
    }

    @Test
    public void a_musicSoundAndNotificationTogglesAreSavedHeardAndReachThePlatform() throws Exception {
        tap(menu("settingsItem", "musicToggle"));
        // Music starts on, so one tap turns it off.
        assertFalse(game.gameData.isMusicOn());
        assertTrue(sent.contains("MUSIC_TOGGLED"));
        tap(menu("settingsItem", "soundToggle"));
        assertFalse(game.gameData.isSoundOn());
        assertTrue(sent.contains("SOUND_TOGGLED"));
        // playSound gives -1 while sound is off, which shows the toggle is obeyed as well as
        // saved.
        assertEquals("no sound is played while sound is off", -1L, (long) DesktopGame.call(() -> game.lifecycle.playSound("button_click")));
        tap(menu("settingsItem", "notificationToggle"));
        assertFalse(game.gameData.isNotificationsOn());
        assertTrue(calls.toString(), calls.contains("setNotificationsOn false"));
        // The notification toggle reaches the platform twice, with setNotificationsOn and with
        // openBrowser.
        assertTrue(calls.contains("openBrowser"));
        String saved = savedText();
        // The keys are matched as the saved text spells them.
        assertTrue(saved, saved.contains("isMusicON:false") && saved.contains("isSoundON:false") && saved.contains("isNotificatinsON:false"));
        // Music and sound are switched back so later tests run with them on; notifications stay
        // off.
        tap(menu("settingsItem", "musicToggle"));
        tap(menu("settingsItem", "soundToggle"));
        assertTrue(game.gameData.isMusicOn() && game.gameData.isSoundOn());
    }

    @Test
    public void b_communityLinksOpenThroughThePlatform() throws Exception {
        tap(menu("communityItem", "twitterBtn"));
        tap(menu("communityItem", "facebookBtn"));
        tap(menu("communityItem", "redditBtn"));
        tap(menu("communityItem", "aboutBtn"));
        // The whole list must equal exactly these four URLs in tap order, so the links go only
        // through the tracker's openUrl and none of them reaches the platform.
        assertEquals("[openUrl http://twitter.com/MinerGameOfficial, openUrl https://www.facebook.com/Miner-Game-000000000000000/, "
                + "openUrl https://www.reddit.com/r/minergame/, openUrl http://studio.example/miner-game/]", calls.toString());
    }

    @Test
    public void c_videoRecordOpensTheRecordViewThenEndsTheRecording() throws Exception {
        tap(menu("communityItem", "recordVideoBtn"));
        // A first tap from STATIC moves the state to PROCESSING and sends OPEN_VIDEO_RECORD_VIEW.
        assertEquals(MainGame.RecordState.PROCESSING, game.recordState);
        assertEquals("[OPEN_VIDEO_RECORD_VIEW]", sent.toString());
        assertTrue("the click is tracked", calls.toString().contains("sendEvent GPGS_VIDEO_BUTTON_CLICKED"));
        tap(menu("communityItem", "recordVideoBtn"));
        assertEquals("taps while processing are ignored", 1, sent.size());
        // The state is set by hand to reach the branch that ends a recording.
        game.recordState = MainGame.RecordState.RECORDING;
        tap(menu("communityItem", "recordVideoBtn"));
        assertEquals("[OPEN_VIDEO_RECORD_VIEW, VIDEO_RECORDING_ENDED]", sent.toString());
        // Put back to STATIC so later tests start from the idle state.
        game.recordState = MainGame.RecordState.STATIC;
    }

    @Test
    public void d_signInOnTheDesktopRenamesFromTheUserItemAndAsksTheHostFromTheCloudDialog() throws Exception {
        // With the guild unlocked, tapping the user panel opens the rename dialog.
        tap(menu("userItem", null));
        assertTrue(game.dialogManager.changeNameDialog.shown);
        DesktopGame.run(() -> game.dialogManager.changeNameDialog.close());

        tap(menu("settingsItem", "googlePlayBtn"));
        assertTrue(game.dialogManager.gameCenterMenu.shown);
        CompositeActor connect = dialogItem(game.dialogManager.gameCenterMenu, "connectBtn");
        // The label read before sign-in, kept for comparison after each state change.
        String signIn = connect.getItem("lbl", Label.class).getText().toString();
        tap(connect);
        assertEquals("[SIGN_IN]", sent.toString());
        // The flag changes first, so the dialog reads the new answer through the proxy when
        // SIGN_IN_STATE_CHANGED arrives.
        signedIn = true;
        DesktopGame.run(() -> MessageDispatcher.sendEmpty("SIGN_IN_STATE_CHANGED"));
        assertNotEquals(signIn, connect.getItem("lbl", Label.class).getText().toString());
        // While signed in, the same button sends SIGN_OUT instead.
        tap(connect);
        assertEquals("[SIGN_IN, SIGN_OUT]", sent.toString());
        signedIn = false;
        DesktopGame.run(() -> MessageDispatcher.sendEmpty("SIGN_IN_STATE_CHANGED"));
        assertEquals(signIn, connect.getItem("lbl", Label.class).getText().toString());
    }

    @Test
    public void e_theDesktopAnswersSignInInviteAndCloudSavesAsAHostWithoutAnAccount() throws Exception {
        // Collects the replies the desktop sends back, which the shared recorder doesn't cover.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        DesktopGame.record(answers, "SIGN_IN_STATE_CHANGED", "SAVED_GAMES_ERROR");
        // Normally still open after d; it is opened here when e runs on its own.
        if (!game.dialogManager.gameCenterMenu.shown) DesktopGame.run(() -> game.dialogManager.gameCenterMenu.open());
        CompositeActor save = dialogItem(game.dialogManager.gameCenterMenu, "saveBtn");
        CompositeActor load = dialogItem(game.dialogManager.gameCenterMenu, "loadBtn");
        // signedIn is false again, so connect sends SIGN_IN, and the desktop answers with
        // SIGN_IN_STATE_CHANGED.
        tap(dialogItem(game.dialogManager.gameCenterMenu, "connectBtn"));
        DesktopGame.waitUntil(() -> answers.contains("SIGN_IN_STATE_CHANGED"), 5);
        for (CompositeActor button : new CompositeActor[]{save, load}) {
            tap(button);
            // The desktop answers each cloud call with SAVED_GAMES_ERROR; the wait covers both the
            // info dialog and the button becoming touchable again.
            DesktopGame.waitUntil(() -> game.dialogManager.infoDialog.shown && button.getTouchable() == com.badlogic.gdx.scenes.scene2d.Touchable.enabled, 5);
            DesktopGame.run(() -> game.dialogManager.infoDialog.close());
        }
        // a host with an account answers a save with SAVED_GAMES_SAVE_DONE
        DesktopGame.run(() -> MessageDispatcher.sendEmpty("SAVED_GAMES_SAVE_DONE"));
        assertTrue(game.dialogManager.infoDialog.shown);
        DesktopGame.run(() -> game.dialogManager.infoDialog.close());
        DesktopGame.run(() -> game.dialogManager.gameCenterMenu.close());

        // The settings menu is hidden, with five frames to slide away, so the HUD's own invite
        // button can be hit.
        DesktopGame.run(() -> game.getGameScreen().hud.settingsMenu.hide());
        DesktopGame.frames(5);
        tap(game.getGameScreen().hud.rootActor.getItem("inviteBtn"));
        tap(dialogItem(game.dialogManager.inviteFriendsDialog, "inviteBtn"));
        // Four replies: the sign-in change, two cloud errors and the state change caused by
        // SIGN_IN_THEN_INVITE.
        DesktopGame.waitUntil(() -> answers.size() == 4, 5);
        assertEquals("[SIGN_IN, SAVED_GAMES_SAVE, SAVED_GAMES_LOAD, SIGN_IN_THEN_INVITE]", sent.toString());
        assertEquals("[SIGN_IN_STATE_CHANGED, SAVED_GAMES_ERROR, SAVED_GAMES_ERROR, SIGN_IN_STATE_CHANGED]", answers.toString());
        DesktopGame.run(() -> game.dialogManager.inviteFriendsDialog.close());
    }

    @Test
    public void f_inviteRewardsOpenChests() throws Exception {
        // The count arrives as a string; "2" gives a count of 2.
        DesktopGame.run(() -> MessageDispatcher.dispatch("INVITE_REWARD_RECEIVED", (Object) "2"));
        assertEquals(2, game.dialogManager.giftClaimDialog.getRewardCount());
        DesktopGame.frames(5);
        tap(game.getGameScreen().hud.rootActor.getItem("giftsBtn"));
        assertTrue(game.dialogManager.giftClaimDialog.shown);
        tap(dialogItem(game.dialogManager.giftClaimDialog, "claimBtn"));
        // Claiming asks the platform for openInvite, and the desktop logs that it has none.
        assertTrue(calls.toString(), calls.contains("openInvite"));
        assertTrue(logged.toString(), logged.toString().contains("no invites on the desktop"));
        int chests = game.dataSource.getSaveData().chestsConfig.size;
        // This message alone adds one chest to the save, so the count is compared with the value
        // taken just before.
        DesktopGame.run(() -> MessageDispatcher.sendEmpty("REWARD_INVITE_CHEST"));
        assertEquals(chests + 1, game.dataSource.getSaveData().chestsConfig.size);
        // A count of "0" closes the gift dialog.
        DesktopGame.run(() -> MessageDispatcher.dispatch("INVITE_REWARD_RECEIVED", (Object) "0"));
        assertFalse(game.dialogManager.giftClaimDialog.shown);
    }

    @Test
    public void g_theRatingOpensAtTheCrossroadOnceSuppressedAndReachesTheStore() throws Exception {
        // Key B is pressed before the crossroad mode is dispatched, and the dialog is expected to
        // open after that.
        DesktopGame.press(Input.Keys.B);
        DesktopGame.run(() -> MessageDispatcher.dispatch("MODE_TARGETED", CameraModeSystem.ViewMode.CROSSROAD));
        assertTrue(game.dialogManager.rateDialog.shown);
        assertTrue(calls.toString().contains("sendEvent REVIEW_DIALOG_SHOWN"));
        tap(dialogItem(game.dialogManager.rateDialog, "highRateBtn"));
        assertTrue(calls.toString(), calls.contains("rateApp"));
        // A high rating stores "rated" as well as reaching the store.
        assertTrue(game.dataSource.getBoolean("rated"));
        assertFalse(game.dialogManager.rateDialog.shown);
    }

    @Test
    public void h_analyticsAndEventCountersReachThePlatform() throws Exception {
        // One call reaches both the tracker event and the log line "CRYSTALS_RECEIVED 3".
        DesktopGame.run(() -> game.gameData.addCrystals(3, "TEST"));
        assertTrue(calls.toString(), calls.toString().contains("sendEvent CRYSTAL_RECEIVED"));
        assertTrue(logged.toString(), logged.toString().contains("CRYSTALS_RECEIVED 3"));
        DesktopGame.run(() -> MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", (Object) "SEGMENT_CLEARED"));
        assertTrue(logged.toString(), logged.toString().contains("GPGS_CUSTOM_EVENT SEGMENT_CLEARED"));
    }

    @Test
    public void i_theDebugKeyLRefreshesRemoteConfigAndReadersTakeTheNewValues() throws Exception {
        // The values are written straight into RemoteConfigConst; key L makes the readers take
        // them up.
        RemoteConfigConst.values.put("video_chest_rare_item_drop_percent", "37");
        RemoteConfigConst.values.put("shop_chests_first", "true");
        DesktopGame.press(Input.Keys.L);
        // The shop dialog now holds 37, read from its private field.
        assertEquals(37, (int) DesktopGame.field(game.dialogManager.shopDialog, "videoChestDropPercent"));
        assertTrue(calls.toString(), calls.contains("sendEvent SHOP_CHESTS_FIRST"));
    }

    @Test
    public void x_cloudDataThatIsNoSaveIsReportedAndTheButtonsComeBack() throws Exception {
        DesktopGame.run(() -> game.dialogManager.gameCenterMenu.open());
        CompositeActor load = dialogItem(game.dialogManager.gameCenterMenu, "loadBtn");
        // Disabled by hand, as a button is while it waits for the cloud.
        DesktopGame.run(() -> load.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled));
        // The payload is not a save the game can read, so an info dialog opens instead of the
        // confirmation, and the button is enabled again.
        DesktopGame.run(() -> MessageDispatcher.dispatch("SAVED_GAMES_DATA_LOADED", (Object) "c2F2ZWQgd2l0aCBhbm90aGVyIGtleSBvciBicm9rZW4="));
        assertTrue(game.dialogManager.infoDialog.shown);
        assertFalse(game.dialogManager.confirmDialog.shown);
        assertEquals(com.badlogic.gdx.scenes.scene2d.Touchable.enabled, load.getTouchable());
        DesktopGame.run(() -> game.dialogManager.infoDialog.close());
        DesktopGame.run(() -> game.dialogManager.gameCenterMenu.close());
    }

    @Test
    public void y_aLoadedCloudSaveIsRestoredAfterItsConfirmation() throws Exception {
        // A fresh save with level 7 and segment 20, which the test expects back after the restart.
        SaveData cloud = new SaveData();
        cloud.initialize();
        cloud.introShown = true;
        cloud.tutorialState = 5;
        cloud.currentLevel = 7;
        cloud.mineData.currentSegment = 20;
        String plain = DesktopGame.call(() -> {
            com.badlogic.gdx.utils.Json json = new com.badlogic.gdx.utils.Json();
            // The serializer only writes a CrystalCounter through its own write; read is not used
            // here and returns null.
            json.setSerializer(com.gartevik.demolisher.data.crystal.CrystalCounter.class, new com.badlogic.gdx.utils.Json.Serializer<com.gartevik.demolisher.data.crystal.CrystalCounter>() {
                public void write(com.badlogic.gdx.utils.Json json, com.gartevik.demolisher.data.crystal.CrystalCounter object, Class knownType) {
                    object.write(json);
                }

                public com.gartevik.demolisher.data.crystal.CrystalCounter read(com.badlogic.gdx.utils.Json json, com.badlogic.gdx.utils.JsonValue jsonData, Class type) {
                    return null;
                }
            });
            return json.toJson(cloud);
        });
        // Encrypted with the same AesCrypto the game uses to read cloud data.
        String encrypted = AesCrypto.encrypt(plain);
        DesktopGame.run(() -> game.dialogManager.gameCenterMenu.open());
        DesktopGame.run(() -> MessageDispatcher.dispatch("SAVED_GAMES_DATA_LOADED", (Object) encrypted));
        assertTrue(game.dialogManager.confirmDialog.shown);
        // The confirmation replaces the cloud menu.
        assertFalse(game.dialogManager.gameCenterMenu.shown);
        String text = ((Label) DesktopGame.field(game.dialogManager.confirmDialog, "messageLabel")).getText().toString();
        // Level 7 and segment 20 are expected to show as 8 and 21, one above each stored value.
        assertTrue(text, text.contains("8") && text.contains("21"));
        tap(dialogItem(game.dialogManager.confirmDialog, "confirmBtn"));
        assertTrue(sent.contains("RESTART_APP"));

        // The restarted game has its own bridge and tracker, so wrap runs again to keep recording.
        game = DesktopGame.restarted();
        wrap();
        // The values from the cloud save survive the restart.
        assertEquals(7, game.gameData.getCurrentLevel());
        assertEquals(20, game.gameData.getMineData().currentSegment);
    }

    @Test
    public void z_theChosenLanguageIsSavedAndTheGameRestartsInIt() throws Exception {
        // The text in the current language, compared after the restart.
        String quests = MessageDispatcher.localize("$CD_QUESTS");
        tap(menu("settingsItem", "languageBtn"));
        assertTrue(game.dialogManager.languagesDialog.shown);
        Table table = game.dialogManager.languagesDialog.table;
        // The language rows are assumed to be in languageCodes order, so the index of "fr" picks
        // its row.
        int fr = game.saveData.languageCodes.indexOf("fr", false);
        tap((Actor) table.getChildren().get(fr));
        tap(game.dialogManager.languagesDialog.okButton);
        assertTrue(game.dialogManager.confirmDialog.shown);
        tap(dialogItem(game.dialogManager.confirmDialog, "confirmBtn"));
        assertTrue(sent.contains("RESTART_APP"));

        game = DesktopGame.restarted();
        // The chosen code is stored under preferences of its own, separate from the saved game.
        assertEquals("fr", DesktopGame.call(() -> Gdx.app.getPreferences("DemolisherLang").getString("lang")));
        assertNotEquals("the French text", quests, MessageDispatcher.localize("$CD_QUESTS"));
        assertEquals("FRANCAIS", menu("settingsItem", "languageBtn").getItem("lbl", Label.class).getText().toString());
    }
}
