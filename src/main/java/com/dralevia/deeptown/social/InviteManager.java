/*
 * savePendingInvite writes the id with commit, a synchronous write, so hasPendingInvite, which
 * reads the same preference file from any Context of the app, sees it at once. sendInvite builds a
 * Play Store details link for this package whose referrer is the URI-encoded "invite:" plus
 * userId, then opens the system share chooser with it.
 */
package com.dralevia.deeptown.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralevia.deeptown.AndroidLauncher;
import com.dralevia.deeptownmod.R;

/**
 * App invites of the signed-in player. An invitation that started the app is kept under
 * "invitationID" in "Demolisher Preferences" until the game picks it up; the invites the player
 * sends carry the player's id in the same "invite:id" form the launcher reads back.
 */
public class InviteManager {
   static final String PREFERENCES = "Demolisher Preferences";
   static final String KEY_INVITATION = "invitationID";

   private final AndroidLauncher launcher;
   private final String userId;

   public InviteManager(AndroidLauncher launcher, String userId) {
      this.launcher = launcher;
      this.userId = userId;
   }

   public void savePendingInvite(String invitationId) {
      // commit blocks until the value is written, so a check straight after a launch already sees
      // it.
      this.launcher.getSharedPreferences(PREFERENCES, 0).edit().putString(KEY_INVITATION, invitationId).commit();
   }

   public static boolean hasPendingInvite(Context context) {
      // True as long as the key exists, whatever its value.
      return context.getSharedPreferences(PREFERENCES, 0).contains(KEY_INVITATION);
   }

   /**
    * Lets the player share a store link whose referrer names the inviter.
    */
   public void sendInvite() {
      String link = "https://play.google.com/store/apps/details?id=" + this.launcher.getPackageName()
            + "&referrer=" + Uri.encode("invite:" + this.userId);
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, this.launcher.getString(R.string.invite_message) + " " + link);
      // The chooser lets the player pick any app that accepts plain text.
      this.launcher.startActivity(Intent.createChooser(intent, this.launcher.getString(R.string.invite_title)));
   }
}
