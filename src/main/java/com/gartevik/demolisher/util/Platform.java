/*
 * Interface that the host implements and the game calls for platform facts, account state and
 * outgoing events. The game reaches it through a static field, so it exists only while the host
 * has set it. The launcher test shows it being an AndroidPlatform after launch and null after
 * destroy. Void methods report to the host or ask it to act; their results, such as sign-in
 * changes, come back to the game as messages.
 */
package com.gartevik.demolisher.util;

import java.util.HashMap;

/**
 * Bridge to the host platform (Android launcher, desktop start), reached through the static
 * MainGame.platformBridge: account and sign-in state, device facts, analytics, local
 * notifications, invites and the host's own UI.
 */
public interface Platform {

    /**
     * The kinds of host the game can run on, as reported by getType.
     */
    enum PlatformType {
        Android,
        Amazon,
        iOS,
        Desktop
    }

    PlatformType getType();

    /** Application version code, sent with every server request. */
    int getVersion();

    String getDeviceModel();

    boolean isOnline();

    /** Whether the player is signed in to the platform's games service. */
    boolean isSignedIn();

    /** Id of the signed-in account; null or empty when there is none. */
    String getAccountId();

    /** Name of the signed-in account; null or empty when there is none. */
    String getAccountName();

    /** Token that identifies the signed-in player to the game server. */
    String getIdToken();

    String getGpgDisplayName();

    boolean isDynamicLinkEnabled();

    boolean isRewardedVideoAvailable();

    /**
     * Analytics event with named parameters; the overload below sends a single value instead.
     */
    void sendEvent(String eventTitle, HashMap<String, String> parameters);

    void sendEvent(String eventTitle, String value);

    /**
     * Reports a purchase amount to analytics, with the same kind of parameter map as sendEvent.
     */
    void sendRevenue(float value, HashMap<String, String> parameters);

    /**
     * Turns the host's local notifications, such as notifyBuilding, on or off.
     */
    void setNotificationsOn(boolean on);

    /**
     * Local notification that a building finished; type 1 = deployed, 2 = upgraded (level is
     * then the new level, else null).
     */
    void notifyBuilding(int type, String buildingName, String level);

    void onTutorialEnded();

    void sendInvite();

    void openInvite();

    void openBrowser();

    void showKeyboard();

    /** Called once the game screen has started. */
    void resume();

    /** Leaves the application. */
    void exit();
}
