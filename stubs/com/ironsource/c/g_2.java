// Stand-in for the ironSource mediation SDK (not available here): the static IronSource facade. With no ad network
// here no video or offerwall is ever available: show requests fail through the registered listener.
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.d.e_2;
import com.ironsource.c.f.r;
import com.ironsource.c.f.x;

public class g_2 {
    public enum a_2 { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static x rewardedVideoListener;
    private static r offerwallListener;
    private static e_2 logListener;
    private static String userId;

    public static void a(x listener) {
        rewardedVideoListener = listener;
    }

    public static void a(r listener) {
        offerwallListener = listener;
    }

    public static void a(String id) {
        userId = id;
    }

    /**
     * Ignores appKey and adUnits and reports at once; ironSource's init starts the listed ad units
     * for that app key and reports availability later, as ads load.
     */
    public static void a(Activity activity, String appKey, a_2... adUnits) {
        if (logListener != null) {
            logListener.b(com.ironsource.c.d.c_2.a_2.INTERNAL, "init for " + userId + ": no ad network here", 1);
        }
        if (rewardedVideoListener != null) {
            rewardedVideoListener.b(false);
        }
        if (offerwallListener != null) {
            offerwallListener.a(false);
        }
    }

    public static void a(e_2 listener) {
        logListener = listener;
    }

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void a() {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.e(com.ironsource.c.h.b_2.a("Rewarded Video"));
        }
    }

    public static boolean b() {
        return false;
    }

    public static void c() {
    }

    public static boolean d() {
        return false;
    }
}
