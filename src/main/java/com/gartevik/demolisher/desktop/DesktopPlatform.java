/*
 * Answers the game's Platform queries with fixed desktop values and handles the host messages
 * named in getMessages; DesktopLauncher registers it with MessageDispatcher. onMessage does one of
 * three things: it logs a message, answers a sign-in or saved-game request one frame later through
 * answer, or, for RESTART_APP, sets restartRequested and exits so that DesktopLauncher.run starts
 * a new game. Anything it cannot deliver is written to the libGDX log under TAG.
 */
package com.gartevik.demolisher.desktop;

import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.Platform;

import java.util.HashMap;

/**
 * The desktop side of util.Platform and of the host's tracker: no games-service account, no ads
 * and no store. Events, the games service's event counters, notifications and invites it can't
 * deliver are logged; links open in the system browser. It answers what the game asks of its host
 * as the Android host does without an account: a sign-in settles as not signed in, saved games
 * fail, and RESTART_APP ends the game so that the desktop start runs it again on the same save.
 */
public class DesktopPlatform implements Platform, com.d.a_2, MessageObserver {
    private static final String TAG = "DesktopPlatform";

    /** Set by RESTART_APP; DesktopLauncher starts the game again once it has exited. */
    boolean restartRequested;

    @Override
    public PlatformType getType() {
        return PlatformType.Desktop;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getDeviceModel() {
        // Built from the JVM's os.name and os.arch system properties, joined by a space.
        return System.getProperty("os.name") + " " + System.getProperty("os.arch");
    }

    @Override
    public boolean isOnline() {
        // Always reports online; no network check is made.
        return true;
    }

    @Override
    public boolean isSignedIn() {
        // Together with the null account values below, this makes the game see a player who never
        // signed in.
        return false;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public String getIdToken() {
        return null;
    }

    @Override
    public String getGpgDisplayName() {
        return null;
    }

    @Override
    public boolean isDynamicLinkEnabled() {
        return false;
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        return false;
    }

    @Override
    public void sendEvent(String eventTitle, HashMap<String, String> parameters) {
        Gdx.app.log(TAG, "event " + eventTitle + " " + parameters);
    }

    @Override
    public void sendEvent(String eventTitle, String value) {
        Gdx.app.log(TAG, "event " + eventTitle + " " + value);
    }

    @Override
    public void sendRevenue(float value, HashMap<String, String> parameters) {
        Gdx.app.log(TAG, "revenue " + value + " " + parameters);
    }

    @Override
    public void setNotificationsOn(boolean on) {
        Gdx.app.log(TAG, "notifications " + (on ? "on" : "off"));
    }

    @Override
    public void notifyBuilding(int type, String buildingName, String level) {
        Gdx.app.log(TAG, "notification " + type + " " + buildingName + " " + level);
    }

    @Override
    public void onTutorialEnded() {
        Gdx.app.log(TAG, "tutorial ended");
    }

    @Override
    public void sendInvite() {
        Gdx.app.log(TAG, "no invites on the desktop");
    }

    @Override
    public void openInvite() {
        // Both invite paths end in the same log line.
        sendInvite();
    }

    @Override
    public void openBrowser() {
        Gdx.app.log(TAG, "no default page to open");
    }

    @Override
    public void showKeyboard() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void exit() {
        // Ends the libGDX application. restartRequested is left as it is, so a plain exit is not
        // followed by a restart.
        Gdx.app.exit();
    }

    @Override
    public void openUrl(String url) {
        // Gdx.net.openURI hands the URL to the system's default browser.
        Gdx.net.openURI(url);
    }

    @Override
    public void openMarket() {
        Gdx.app.log(TAG, "no store on the desktop");
    }

    @Override
    public void rateApp() {
        // Rating shares openMarket's log line, since there is no store.
        openMarket();
    }

    /** The game's messages the host counts as games-service events, and its requests to the host. */
    @Override
    public String[] getMessages() {
        return new String[]{"CRYSTALS_RECEIVED", "CRYSTALS_SPENT", "GPGS_CUSTOM_EVENT", "RESTART_APP",
                "SIGN_IN", "SIGN_IN_THEN_INVITE", "SAVED_GAMES_SAVE", "SAVED_GAMES_LOAD"};
    }

    @Override
    public void onMessage(String message, Object data) {
        // RESTART_APP is tested first, before the prefix checks below.
        if (message.equals("RESTART_APP")) {
            // Set before exit, so the flag is already true when the application loop returns
            // inside DesktopLauncher.run.
            restartRequested = true;
            Gdx.app.exit();
        } else if (message.startsWith("SIGN_IN")) {
            // The prefix matches both SIGN_IN and SIGN_IN_THEN_INVITE, and each one gets false as
            // the new sign-in state.
            answer("SIGN_IN_STATE_CHANGED", false);
        } else if (message.startsWith("SAVED_GAMES")) {
            // Both SAVED_GAMES_SAVE and SAVED_GAMES_LOAD fail with a SAVED_GAMES_ERROR that
            // carries no data.
            answer("SAVED_GAMES_ERROR", null);
        } else {
            // The remaining messages, the crystal counters and GPGS_CUSTOM_EVENT, are only logged
            // together with their data.
            Gdx.app.log(TAG, "counter " + message + " " + data);
        }
    }

    /** The answer comes on a later frame, as the host's does, after the request's sender has run on. */
    private void answer(final String message, final Object data) {
        // Dispatching directly would deliver the answer while the request's sender is still inside
        // its own dispatch call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.dispatch(message, data);
            }
        });
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }
}
