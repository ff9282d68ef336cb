/*
 * Launches AndroidLauncher under Robolectric and checks how the host answers each message the game
 * sends. Each test gets a freshly set-up launcher, and MessageDispatcher is reset afterwards.
 * Tests register a recorder with listen and send messages through MessageDispatcher. They then
 * call runGameThread to drain both the main looper and the Gdx runnables, so answers posted to the
 * game thread arrive before the assertions. Where a service leaves no other trace, the test looks
 * for its log lines through ShadowLog.
 */
package com.dralevia.deeptown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.abc.abc.getui.PushService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.utils.Array;
import com.dralevia.deeptown.chat.ChatView;
import com.dralevia.deeptown.gamesservices.GpgsEventsManager;
import com.dralevia.deeptown.gamesservices.SavedGamesManager;
import com.dralevia.deeptown.notifications.NotificationManager;
import com.dralevia.deeptown.social.AndroidPlatform;
import com.dralevia.deeptownmod.R;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.callbacks.MessageListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.save.SaveManager;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts AndroidLauncher as Android does (Robolectric: create, start, resume) and sends each host
 * message the way the game sends it, through MessageDispatcher. The GL surface never draws here,
 * so what the game's render thread would run (Gdx.app.postRunnable) is run by runGameThread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
    /**
     * Kept so lifecycle tests can drive pause, resume and destroy on the same activity.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
    }

    @After
    public void stop() {
        // MessageDispatcher is static and shared by every test in the run, and listen registers
        // observers on it, so it is reset after each test.
        MessageDispatcher.reset();
    }

    @Test
    public void launchWiresThePlatformServicesAndTheGameFragment() throws Exception {
        assertTrue(MainGame.platformBridge instanceof AndroidPlatform);
        assertTrue(MainGame.gameServices instanceof ChatView);
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GameFragment);
        assertEquals(View.GONE, launcher.findViewById(R.id.chat_root).getVisibility());

        PackageManager packages = launcher.getPackageManager();
        Intent launch = packages.getLaunchIntentForPackage(launcher.getPackageName());
        assertEquals(AndroidLauncher.class.getName(), launch.getComponent().getClassName());
        List<String> declared = Arrays.asList(packages.getPackageInfo(launcher.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<String> asked = Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // The permission name is the assertion message, so a failure says which one is
            // missing.
            assertTrue(permission, asked.contains(permission) && declared.contains(permission));
        }
    }

    @Test
    public void purchaseIsAnsweredWithPurchaseError() {
        List<String> heard = listen("PURCHASE_SUCCESSFUL", "PURCHASE_ERROR");
        MessageDispatcher.dispatch("PURCHASE_PRODUCT", "pack_0");
        runGameThread();
        assertEquals(Arrays.asList("PURCHASE_ERROR pack_0"), heard);
    }

    @Test
    public void storeAnswerWithoutValidSignatureIsNoPurchase() {
        List<String> heard = listen("PURCHASE_SUCCESSFUL", "PURCHASE_ERROR");
        // A store answer with RESPONSE_CODE 0 and purchase data, but a signature the launcher does
        // not accept, still produces only an error, and its payload is null.
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pack_0\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        launcher.onActivityResult(10001, Activity.RESULT_OK, answer);
        runGameThread();
        assertEquals(Arrays.asList("PURCHASE_ERROR null"), heard);
    }

    @Test
    public void videoRequestWithoutAdFailsWithItsPlacementAndOfferwallShowsNothing() {
        List<String> heard = listen("REWARD_WATCH_VIDEO_CHEST", "REWARDED_VIDEO_SHOW_FAIL");
        MessageDispatcher.dispatch("WATCH_VIDEO_CHEST", "BASIC_CHEST_RV");
        assertFalse(heard.isEmpty());
        for (String message : heard) {
            assertEquals("REWARDED_VIDEO_SHOW_FAIL BASIC_CHEST_RV", message);
        }
        heard.clear();
        MessageDispatcher.sendEmpty("SHOW_OFFER_WALL");
        assertTrue(heard.isEmpty());
        assertTrue(logged("SuperSonicPrefs", "SHOW_OFFER_WALL "));
    }

    @Test
    public void restartSetsTheRelaunchAlarmAndFinishes() throws Exception {
        MessageDispatcher.sendEmpty("RESTART_APP");
        for (int i = 0; i < 60 && !launcher.isFinishing(); i++) {
            Thread.sleep(50);
            runGameThread();
        }
        assertTrue(launcher.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(AndroidLauncher.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void videoRecordRequestOpensNothingWithoutPlayGames() {
        // getNextStartedActivity removes each intent as it returns it, so the empty loop drains
        // the activities started at launch.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        MessageDispatcher.sendEmpty("OPEN_VIDEO_RECORD_VIEW");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void signInAndSignOutAreAnsweredWithTheState() {
        List<String> heard = listen("SIGN_IN_STATE_CHANGED");
        MessageDispatcher.sendEmpty("SIGN_IN");
        runGameThread();
        MessageDispatcher.sendEmpty("SIGN_OUT");
        runGameThread();
        MessageDispatcher.sendEmpty("SIGN_IN_THEN_INVITE");
        runGameThread();
        assertEquals(Arrays.asList("SIGN_IN_STATE_CHANGED false", "SIGN_IN_STATE_CHANGED false", "SIGN_IN_STATE_CHANGED false"), heard);
        assertFalse(MainGame.platformBridge.isSignedIn());
    }

    @Test
    public void automaticSignInIsGivenUpAfterCancelsButAskedSignInRuns() {
        // With three stored cancellations, startSignIn(false) ends without any message. An
        // explicit SIGN_IN still runs and answers with the state.
        launcher.getSharedPreferences("GamesHelper", 0).edit().putInt("autoSignInCancellations", 3).commit();
        List<String> heard = listen("SIGN_IN_STATE_CHANGED");
        launcher.googlePlayClient.startSignIn(false);
        runGameThread();
        assertTrue(heard.isEmpty());
        MessageDispatcher.sendEmpty("SIGN_IN");
        runGameThread();
        assertEquals(Arrays.asList("SIGN_IN_STATE_CHANGED false"), heard);
    }

    @Test
    public void savedGamesWithoutSignInAreAnsweredWithError() {
        // The fragment's game is handed to the dispatcher and given a SaveManager before the
        // saved-games messages are sent. Both load and save answer with an error and a null
        // payload, checked without runGameThread.
        MainGame game = ((GameFragment) launcher.getSupportFragmentManager().findFragmentById(android.R.id.content)).game;
        MessageDispatcher.setGame(game);
        game.dataSource = new SaveManager(game);
        List<String> heard = listen("SAVED_GAMES_DATA_LOADED", "SAVED_GAMES_NO_DATA", "SAVED_GAMES_SAVE_DONE", "SAVED_GAMES_ERROR");
        MessageDispatcher.sendEmpty("SAVED_GAMES_LOAD");
        MessageDispatcher.sendEmpty("SAVED_GAMES_SAVE");
        assertEquals(Arrays.asList("SAVED_GAMES_ERROR null", "SAVED_GAMES_ERROR null"), heard);
    }

    @Test
    public void snapshotConflictKeepsTheLaterSnapshotAndTheOpenedOneOnATie() throws Exception {
        SavedGamesManager manager = new SavedGamesManager(connected(), launcher);
        Method process = SavedGamesManager.class.getDeclaredMethod("processOpenResult", Snapshots.OpenSnapshotResult.class);
        process.setAccessible(true);
        Snapshot older = snapshot(1000L);
        Snapshot newer = snapshot(2000L);
        Snapshot sameTime = snapshot(1000L);
        assertSame(newer, process.invoke(manager, conflict(older, newer)));
        assertSame(newer, process.invoke(manager, conflict(newer, older)));
        assertSame(older, process.invoke(manager, conflict(older, sameTime)));
    }

    /**
     * A client that only reports being connected, so the managers built on it act as signed in.
     */
    private static GoogleApiClient connected() {
        return new GoogleApiClient() {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
    }

    @Test
    public void chatPromptShowsTheLayoutAndSendingHandsTheTextToTheListener() {
        final List<String> heard = new ArrayList<>();
        MainGame.gameServices.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String message) {
                heard.add(message);
            }

            @Override
            public void onStart() {
                heard.add("start");
            }
        });
        MainGame.gameServices.promptMessage();
        View chat = launcher.findViewById(R.id.chat_root);
        assertEquals(View.VISIBLE, chat.getVisibility());
        ((EditText) launcher.findViewById(R.id.chat_input)).setText(" hello guild ");
        launcher.findViewById(R.id.chat_send).performClick();
        runGameThread();
        assertEquals(View.GONE, chat.getVisibility());
        assertEquals(Arrays.asList("hello guild"), heard);
    }

    @Test
    public void inviteLinkThatStartedTheAppIsKeptForTheGame() {
        Intent invited = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class).setData(Uri.parse("x:inviter42"));
        AndroidLauncher started = Robolectric.buildActivity(AndroidLauncher.class, invited).setup().get();
        assertEquals("inviter42", started.getSharedPreferences("Demolisher Preferences", 0).getString("invitationID", null));
        assertTrue(MainGame.platformBridge.isDynamicLinkEnabled());
    }

    @Test
    public void crystalAndCustomEventsAreCountedAndCrashReportsGoOut() {
        MessageDispatcher.dispatch("CRYSTALS_RECEIVED", 7);
        assertFalse("the launcher's client is not connected", logged("GamesEvents", "CgkI09eAysQHEAIQCg +7"));
        new GpgsEventsManager(connected(), launcher);
        MessageDispatcher.dispatch("CRYSTALS_RECEIVED", 5);
        MessageDispatcher.dispatch("CRYSTALS_SPENT", 3);
        MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "SEGMENT_CLEARED");
        MessageDispatcher.dispatch("CUSTOM_CRUSH_REPORT", "row 3.5");
        assertTrue(logged("GamesEvents", "CgkI09eAysQHEAIQCg +5"));
        assertTrue(logged("GamesEvents", "CgkI09eAysQHEAIQCw +3"));
        assertTrue(logged("GamesEvents", "CgkI09eAysQHEAIQDQ +1"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrash")) {
            // Any matching log item sets reported; the others leave it unchanged.
            reported |= item.throwable != null && "row 3\\.5".equals(item.throwable.getMessage());
        }
        assertTrue(reported);
    }

    @Test
    public void destroyFlushesAnalyticsAndReleasesTheServices() {
        controller.pause().stop().destroy();
        assertNull(MainGame.platformBridge);
        assertNull(MainGame.gameServices);
        assertNull(Gdx.app);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void failedRemoteConfigFetchKeepsTheDefaults() {
        List<String> heard = listen("REMOTE_CONFIG_RECEIVED");
        runGameThread();
        assertTrue(heard.isEmpty());
        assertTrue(RemoteConfigConst.values.isEmpty());
    }

    @Test
    public void pauseSetsTheReminderResumeTakesItBackAndPushServiceRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so this loop collects
        // every service started so far.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            started.add(String.valueOf(service.getComponent()));
        }
        assertTrue(started.toString(), started.contains(new ComponentName(launcher, PushService.class).toString()));
        assertNotNull(launcher.getPackageManager().getServiceInfo(new ComponentName(launcher, PushService.class), 0));

        AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(NotificationManager.ReminderReceiver.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        reminder.operation.send();
        // Idling the main looper delivers the broadcast that send queued, so the receiver runs
        // before the notification count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        controller.resume();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Records the messages named, as "MESSAGE payload". */
    private static List<String> listen(final String... messages) {
        final List<String> heard = new ArrayList<>();
        MessageDispatcher.register(new MessageObserver() {
            @Override
            public String[] getMessages() {
                return messages;
            }

            @Override
            public void onMessage(String message, Object payload) {
                // String concatenation turns a null payload into "null", which is how the error
                // cases are matched.
                heard.add(message + " " + payload);
            }

            @Override
            public MessageMode[] getModes() {
                // Null modes are passed as they are; only the message names from getMessages are
                // used to pick what this observer hears.
                return null;
            }
        });
        return heard;
    }

    /** Runs the main looper, then what the game's render thread would run on its next frame. */
    private static void runGameThread() {
        shadowOf(Looper.getMainLooper()).idle();
        // The runnables are copied and cleared while holding the array's own lock, because other
        // threads post into it. They are then run outside the lock, so any runnable they post
        // waits for the next call.
        Array<Runnable> runnables = ((AndroidApplicationBase) Gdx.app).getRunnables();
        Array<Runnable> due;
        synchronized (runnables) {
            due = new Array<>(runnables);
            runnables.clear();
        }
        for (Runnable runnable : due) {
            runnable.run();
        }
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches the whole message exactly, within the given tag only.
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static Snapshot snapshot(final long lastModified) {
        // Only the last-modified timestamp is filled in, since conflict resolution compares
        // nothing else; the contents stay null.
        return new Snapshot() {
            @Override
            public SnapshotMetadata getMetadata() {
                return new SnapshotMetadata() {
                    @Override
                    public long getLastModifiedTimestamp() {
                        return lastModified;
                    }
                };
            }

            @Override
            public SnapshotContents getSnapshotContents() {
                return null;
            }
        };
    }

    private static Snapshots.OpenSnapshotResult conflict(final Snapshot opened, final Snapshot conflicting) {
        return new Snapshots.OpenSnapshotResult() {
            @Override
            public Snapshot getSnapshot() {
                return opened;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return conflicting;
            }

            @Override
            public String getConflictId() {
                return "conflict";
            }

            @Override
            public Status getStatus() {
                // Reports a snapshot conflict status, so the result reads as an open that found
                // two competing snapshots.
                return new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "conflict");
            }
        };
    }
}
