// Stand-in for the Tapjoy MRAID SDK (not available here): the location controller that takes the
// updates of com.tapjoy.mraid.listener.Loc.
package com.tapjoy.mraid.controller;

import android.location.Location;

public class MraidLocation {
    private Location lastLocation;

    public void success(Location location) {
        lastLocation = location;
    }

    public void fail() {
        lastLocation = null;
    }
}
