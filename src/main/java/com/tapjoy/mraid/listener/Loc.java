/*
 * Bridges Android location updates to an MraidLocation callback. The constructor fetches the
 * LocationManager, start subscribes to the given provider and stop unsubscribes. Each new fix goes
 * to success, while a disabled provider or an out-of-service status goes to fail.
 */
package com.tapjoy.mraid.listener;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tapjoy.mraid.controller.MraidLocation;

public class Loc implements LocationListener{

    private String provider;
    MraidLocation callback;
    private LocationManager locationManager;

    public Loc(Context activity, int timeInterval, MraidLocation callback, String provider) {
        this.callback = callback;
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        this.provider = provider;
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.success(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

        callback.fail();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        // 0 is LocationProvider.OUT_OF_SERVICE
        if (status == 0){
            callback.fail();
        }
    }

    public void start(){
        // Zero minimum time and distance ask for every update the provider delivers; Android
        // requires a Looper thread and location permission for this call.
        locationManager.requestLocationUpdates(provider, 0, 0, this);
    }

    public void stop(){
        locationManager.removeUpdates(this);
    }
}
