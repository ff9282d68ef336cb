// Stand-in for the AdColony SDK (not available here): a reward of a watched video.
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;

    AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean a() {
        return success;
    }
}
