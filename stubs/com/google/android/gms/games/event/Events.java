// Stands in for Google Play games services (com.google.android.gms.games.event): event counters.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Events {
    PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload);

    void increment(GoogleApiClient client, String eventId, int incrementAmount);

    interface LoadEventsResult extends Result {
        EventBuffer getEvents();
    }
}
