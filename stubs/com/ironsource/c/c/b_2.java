// Stand-in for the ironSource mediation SDK (not available here): IntegrationHelper, which logs the integration check.
package com.ironsource.c.c;

import android.app.Activity;
import android.util.Log;

public class b_2 {
    public static void a(Activity activity) {
        // Logs one fixed line; ironSource's IntegrationHelper instead checks each network adapter
        // and logs what it finds.
        Log.d("IntegrationHelper", "no ad network is integrated in " + activity.getPackageName());
    }
}
