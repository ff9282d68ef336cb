// Stands in for Google Play games services (com.google.android.gms.games): the current player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    Player getCurrentPlayer(GoogleApiClient client);

    String getCurrentPlayerId(GoogleApiClient client);
}
