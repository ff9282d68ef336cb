// Stand-in for the ironSource mediation SDK (not available here): IronSourceLoggerManager, writing to the Android log.
package com.ironsource.c.d;

import android.util.Log;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 c() {
        return INSTANCE;
    }

    public void a(c_2.a_2 tag, String message, int level) {
        Log.println(level >= 3 ? Log.ERROR : Log.DEBUG, tag.name(), message);
    }

    public void a(c_2.a_2 tag, String message, Throwable e) {
        Log.e(tag.name(), message, e);
    }
}
