/*
 * Tracks whether the device has an active network that is connected or connecting, and tells a
 * listener only when that state flips. The constructor reads the first state without notifying
 * anyone. Each broadcast with extras re-reads the state through ConnectivityManager.
 */
package com.ironsource.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class listens to connectivity change events
 */

public class ConnectivityReceiver extends BroadcastReceiver { // NO_UCD (use default)

    /**
     * Connectivity changes event listener
     */
    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }

    private ConnectivityListener listener;
    private ConnectivityManager connectivityManager;
    /**
     * The last state read by updateConnectionState.
     */
    private boolean isConnected;

    public ConnectivityReceiver(Context context, ConnectivityListener listener) {
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the starting state, so the first broadcast notifies only if the state differs from
        // the one at construction.
        updateConnectionState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored and do not re-read the state. Repeated broadcasts
        // that report the same state produce no callback.
        if (intent != null && intent.getExtras() != null && updateConnectionState()) {
            notifyListener();
        }
    }

    private boolean updateConnectionState() {
        boolean wasConnected = isConnected;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connecting counts as connected, and no active network counts as disconnected. For
        // example, if wasConnected is true and the active network is null, isConnected becomes
        // false and the method returns true, so the listener is told false.
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        return wasConnected != isConnected;
    }

    private void notifyListener() {
        if (listener != null) {
            if (isConnected) {
                listener.onConnectionChanged(true);
            } else {
                listener.onConnectionChanged(false);
            }
        }
    }
}
