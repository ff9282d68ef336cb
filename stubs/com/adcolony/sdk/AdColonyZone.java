// Stand-in for the AdColony SDK (not available here): an ad zone.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String a() {
        return zoneId;
    }
}
