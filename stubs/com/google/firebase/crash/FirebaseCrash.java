// Stands in for Firebase Crash Reporting (com.google.firebase.crash): with no Firebase project here a report
// only goes to the log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.w("FirebaseCrash", "not reported", throwable);
    }
}
