// Stands in for Google Play games services (com.google.android.gms.games): a signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();
}
