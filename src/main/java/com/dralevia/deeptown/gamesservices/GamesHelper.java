/*
 * The constructor builds one GoogleApiClient with the Games API, hands it to the saved-games,
 * events, video and stats managers, and registers itself and the stats manager with
 * MessageDispatcher. Connection callbacks are attached only by addAuthStateListener, so
 * onConnected runs only after that call. startSignIn connects; a failure that has a resolution
 * launches the resolution UI, whose result must be passed to onActivityResult, which either
 * reconnects or counts one more cancellation in shared preferences. That counter survives restarts
 * and goes back to 0 on any successful connection.
 */
package com.dralevia.deeptown.gamesservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

/**
 * Signs the player in to Google Play games and builds the Play Games managers on its client. A
 * sign-in the player did not ask for is given up after maxAutoSignInAttempts cancelled tries; one the
 * player asks for always runs. The server auth code got for serverClientId is the id token the game
 * server checks. The game asks with SIGN_IN, SIGN_OUT and SIGN_IN_THEN_INVITE (the invite is sent once
 * signed in); once a sign-in or sign-out has settled the game is told with SIGN_IN_STATE_CHANGED
 * (payload: signed in or not).
 */
public class GamesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MessageObserver {
   private static final String TAG = "GamesHelper";
   /**
    * Request code of the resolution activity; onActivityResult ignores every other code.
    */
   private static final int RC_RESOLVE = 9001;
   private static final String PREFS = "GamesHelper";
   /**
    * Cancelled resolutions in a row, stored so the automatic sign-in limit holds across app
    * restarts.
    */
   private static final String KEY_CANCELLATIONS = "autoSignInCancellations";

   private final Activity activity;
   private final int maxAutoSignInAttempts;
   private final String serverClientId;
   private final GoogleApiClient client;
   /**
    * True while a resolution activity is open, so a further connection failure does not launch a
    * second one.
    */
   private boolean resolving;
   /**
    * Set by SIGN_IN_THEN_INVITE and cleared by the next sendSignInState, whatever its outcome.
    */
   private boolean inviteAfterSignIn;
   /**
    * Server auth code from a successful connection; null until one arrives, and disconnect leaves
    * it as it is.
    */
   private String idToken;
   private PlayerStatsManager playerStatsManager;

   public GamesHelper(Activity activity, int maxAutoSignInAttempts, String serverClientId) {
      this.activity = activity;
      this.maxAutoSignInAttempts = maxAutoSignInAttempts;
      this.serverClientId = serverClientId;
      this.client = new GoogleApiClient.Builder(activity)
            .addApi(Games.API)
            .addOnConnectionFailedListener(this)
            .build();
      new SavedGamesManager(this.client, activity);
      new GpgsEventsManager(this.client, activity);
      new VideoRecordManager(this.client, activity);
      // Only the stats manager is kept, because onConnected reloads its stats.
      this.playerStatsManager = new PlayerStatsManager(this.client, activity);
      MessageDispatcher.register(this.playerStatsManager);
      MessageDispatcher.register(this);
   }

   /**
    * userInitiated is true when the player pressed a sign-in button.
    */
   public void startSignIn(boolean userInitiated) {
      if (this.client.isConnected()) {
         return;
      }
      // For example, with maxAutoSignInAttempts 3 and a stored count of 3, an automatic call
      // returns without connecting, while a call with userInitiated true still connects.
      if (!userInitiated && this.getCancellations() >= this.maxAutoSignInAttempts) {
         Log.d(TAG, "automatic sign-in given up");
         return;
      }
      // The outcome arrives in onConnected or onConnectionFailed.
      this.client.connect();
   }

   public GoogleApiClient getGoogleApiClient() {
      return this.client;
   }

   public boolean isSignedIn() {
      return this.client.isConnected();
   }

   /**
    * Null while nobody is signed in.
    */
   public String getUserId() {
      return this.client.isConnected() ? Games.Players.getCurrentPlayerId(this.client) : null;
   }

   public String getPlayerName() {
      Player player = this.client.isConnected() ? Games.Players.getCurrentPlayer(this.client) : null;
      // The player can be null even while connected, and then the name is null too.
      return player != null ? player.getDisplayName() : null;
   }

   public String getIdToken() {
      return this.idToken;
   }

   public void addAuthStateListener() {
      // Until this is called, a successful connection does not reach onConnected, so no state is
      // sent and no auth code is fetched.
      this.client.registerConnectionCallbacks(this);
   }

   public void removeAuthStateListener() {
      this.client.unregisterConnectionCallbacks(this);
   }

   public void disconnect() {
      this.client.disconnect();
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode != RC_RESOLVE) {
         return;
      }
      // Cleared first so that a later failure may start another resolution.
      this.resolving = false;
      if (resultCode == Activity.RESULT_OK) {
         this.setCancellations(0);
         // The player resolved the problem, for example by choosing an account, so connecting
         // again completes the sign-in.
         this.client.connect();
      } else {
         // A cancelled or failed resolution counts toward the automatic limit, and the game is
         // told that the player is still not signed in.
         this.setCancellations(this.getCancellations() + 1);
         this.sendSignInState();
      }
   }

   @Override
   public void onConnected(Bundle connectionHint) {
      this.setCancellations(0);
      // The code arrives asynchronously, after SIGN_IN_STATE_CHANGED may already have gone out, so
      // getIdToken right after that message can still return null or an older code.
      Games.getGamesServerAuthCode(this.client, this.serverClientId).setResultCallback(new ResultCallback<Games.GetServerAuthCodeResult>() {
         @Override
         public void onResult(Games.GetServerAuthCodeResult result) {
            if (result.getStatus().isSuccess()) {
               GamesHelper.this.idToken = result.getCode();
            }
         }
      });
      this.playerStatsManager.loadStats();
      this.sendSignInState();
   }

   @Override
   public void onConnectionSuspended(int cause) {
      // Reconnects at once after a suspension; the result comes through the usual callbacks.
      this.client.connect();
   }

   @Override
   public void onConnectionFailed(ConnectionResult result) {
      Log.d(TAG, "sign-in failed: " + result.getErrorCode());
      // Failures during an open resolution are ignored, because onActivityResult will take over.
      if (this.resolving) {
         return;
      }
      if (!result.hasResolution()) {
         this.sendSignInState();
         return;
      }
      try {
         // Set before starting, so a failure reported while the UI launches is ignored.
         this.resolving = true;
         result.startResolutionForResult(this.activity, RC_RESOLVE);
      } catch (IntentSender.SendIntentException e) {
         // If the resolution cannot start, connect again; a repeat failure may then try the
         // resolution once more.
         this.resolving = false;
         this.client.connect();
      }
   }

   /**
    * The game may not run yet (the automatic sign-in at start); it asks for the state itself then.
    */
   private void sendSignInState() {
      // Read once and passed into the runnable, so the dispatched value matches the invite
      // decision.
      final boolean signedIn = this.isSignedIn();
      if (signedIn && this.inviteAfterSignIn) {
         MainGame.platformBridge.sendInvite();
      }
      // Cleared even when sign-in failed, so a later unrelated sign-in does not send the invite.
      this.inviteAfterSignIn = false;
      if (Gdx.app != null) {
         Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
               MessageDispatcher.dispatch("SIGN_IN_STATE_CHANGED", signedIn);
            }
         });
      }
   }

   @Override
   public String[] getMessages() {
      return new String[]{"SIGN_IN", "SIGN_OUT", "SIGN_IN_THEN_INVITE"};
   }

   @Override
   public void onMessage(String message, Object data) {
      if (message.equals("SIGN_OUT")) {
         // After disconnect the client reports not connected, so the game receives false.
         this.disconnect();
         this.sendSignInState();
         return;
      }
      // A plain SIGN_IN clears any earlier invite request; only SIGN_IN_THEN_INVITE sets it.
      this.inviteAfterSignIn = message.equals("SIGN_IN_THEN_INVITE");
      if (this.isSignedIn()) {
         // Already signed in: the state is reported at once, which also sends a requested invite.
         this.sendSignInState();
      } else {
         // Counts as the player's own request, so it ignores the cancellation limit.
         this.startSignIn(true);
      }
   }

   @Override
   public MessageMode[] getModes() {
      return new MessageMode[0];
   }

   private int getCancellations() {
      // Mode 0 is MODE_PRIVATE; a missing value reads as 0 cancellations.
      return this.activity.getSharedPreferences(PREFS, 0).getInt(KEY_CANCELLATIONS, 0);
   }

   private void setCancellations(int count) {
      // apply writes in the background; the in-memory value is visible to getCancellations right
      // away.
      this.activity.getSharedPreferences(PREFS, 0).edit().putInt(KEY_CANCELLATIONS, count).apply();
   }
}
