// Stand-in for Firebase Performance's URL connection wrapper: returns the connection itself, records nothing.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
