// Stands in for Google Play services' app invites (com.google.android.gms.appinvite.AppInvite): with no Play
// services here there is never an invitation to find.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity currentActivity, boolean launchDeepLink) {
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Intent getInvitationIntent() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return new Status(13, "no invitation");
                }
            });
        }
    };

    private AppInvite() {
    }
}
