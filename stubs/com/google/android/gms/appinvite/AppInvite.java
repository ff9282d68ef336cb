// Stands in for Google Play services' app invites (com.google.android.gms.appinvite.AppInvite): the invitation
// is the deep link (data URI) of the intent that started the activity; without one there is none.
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
            // Client and launchDeepLink are ignored; Play services opens the deep link when
            // launchDeepLink is true, this stub never does.
            final Intent intent = currentActivity.getIntent();
            final boolean found = AppInviteReferral.getDeepLink(intent) != null;
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Intent getInvitationIntent() {
                    return found ? intent : null;
                }

                @Override
                public Status getStatus() {
                    return found ? new Status(0, "invitation") : new Status(13, "no invitation");
                }
            });
        }
    };

    private AppInvite() {
    }
}
