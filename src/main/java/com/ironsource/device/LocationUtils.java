package com.ironsource.device;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * This class provides info related to the device's location
 */
public class LocationUtils {

	/** 
	 * Returns the last known location of the device
	 * If there is any permission issue or no location found returns null
	 * 
	 * @param context Application Context
	 * @return Location object 
	 */
	public static Location getLastKnownLocation(Context context) {
		// Only fine location is checked, so with just coarse location granted this returns null.
		if (PackageUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationManager locationManager = (LocationManager) context.getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getAllProviders();
			Location bestLocation = null;
			// Starting at Long.MIN_VALUE lets the first non-null fix win whatever its timestamp.
			long bestTime = Long.MIN_VALUE;
			// Providers without a cached fix are skipped. On equal timestamps the strict
			// comparison keeps the provider that came first in getAllProviders order.
			for (String provider : providers) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				// keep the most recent location of all providers
				if (l.getTime() > bestTime) {
					bestLocation = l;
					bestTime = l.getTime();
				}
			}
			return bestLocation;
		}
		else {
			return null;
		}
	}
}
