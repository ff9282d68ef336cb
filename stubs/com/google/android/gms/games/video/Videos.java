// Stands in for Google Play games services (com.google.android.gms.games.video): video capture.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Videos {
    boolean isCaptureSupported(GoogleApiClient client);

    Intent getCaptureOverlayIntent(GoogleApiClient client);
}
