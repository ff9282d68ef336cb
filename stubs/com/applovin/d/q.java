// Stands in for the AppLovin SDK's entry point (com.applovin.d.q, its obfuscated name; b(Context) initialises
// the SDK): there is no ad server here, so nothing is initialised.
package com.applovin.d;

import android.content.Context;

public class q {
    public static void b(Context context) {
    }
}
