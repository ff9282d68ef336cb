// Stand-in for the AdColony SDK (not available here): a filled ad; none is ever filled here.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private AdColonyInterstitial() {
    }

    public boolean d() {
        return true;
    }

    public boolean a() {
        return false;
    }
}
