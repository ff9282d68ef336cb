// Stand-in for the Vungle publisher SDK (not available here): the SDK entry point. With no ad network here
// init fails, no ad is ever playable, and a play request reports the ad unavailable.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = new EventListener[0];

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, String appId) {
        return false;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    /**
     * Empty here, while in the Vungle SDK this call and onPause pass the activity's lifecycle on
     * to its ad player.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
        playAd(globalAdConfig);
    }

    public void playAd(AdConfig config) {
        for (EventListener listener : listeners) {
            listener.onAdUnavailable("no ad network here");
        }
    }
}
