// Stands in for Google Play services' app invites (com.google.android.gms.appinvite): reads an invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private AppInviteReferral() {
    }

    /** The deep link of an invitation intent is its data URI. */
    public static String getDeepLink(Intent referralIntent) {
        return referralIntent == null || referralIntent.getData() == null ? null : referralIntent.getData().toString();
    }
}
