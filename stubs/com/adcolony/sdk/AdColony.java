// Stand-in for the AdColony SDK (not available here): the SDK entry point. With no ad network here every
// ad request is answered "not filled".
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        appOptions = options;
        // Always reports failure, unlike AdColony, whose configure returns true once the SDK is
        // set up.
        return false;
    }

    public static AdColonyAppOptions a() {
        return appOptions;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return false;
    }
}
