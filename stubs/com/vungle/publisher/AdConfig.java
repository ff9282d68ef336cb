// Stand-in for the Vungle publisher SDK (not available here): options of an ad play.
package com.vungle.publisher;

public class AdConfig {
    /**
     * Both options are only stored here and nothing reads them, whereas the Vungle SDK applies
     * them to the ad it plays.
     */
    private boolean incentivized;
    private String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }
}
