// Stands in for Google Play services' app invites (com.google.android.gms.appinvite): an invitation lookup's outcome.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
