// Stand-in for the ironSource mediation SDK (not available here): ProviderSettings, a network's rewarded-video and
// interstitial settings; with no mediation server here both are empty.
package com.ironsource.c.e;

import org.json.JSONObject;

public class o {
    private final JSONObject rewardedVideoSettings = new JSONObject();
    private final JSONObject interstitialSettings = new JSONObject();

    public JSONObject b() {
        return rewardedVideoSettings;
    }

    public JSONObject d() {
        return interstitialSettings;
    }
}
