/*
 * Most calls forward to objects owned by AndroidLauncher: googlePlayClient for identity,
 * notificationManager for notifications and gameManager for invites. Work that touches the
 * activity or its UI is moved to the UI thread with runOnUiThread, so it also works when called
 * from the libGDX thread. One MixpanelAPI instance is created at construction and exposed as the
 * public field mixpanel, which every analytics call here shares.
 */
package com.dralevia.deeptown.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.dralevia.deeptown.AndroidLauncher;
import com.gartevik.demolisher.util.Platform;
import com.ironsource.c.g_2;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

/**
 * The Android side of util.Platform: sign-in state from the Play Games helper, analytics through
 * Mixpanel, local notifications, invites and the activity itself.
 */
public class AndroidPlatform implements Platform {
   private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

   public final MixpanelAPI mixpanel;
   private final AndroidLauncher launcher;

   public AndroidPlatform(AndroidLauncher launcher) {
      this.launcher = launcher;
      // The third argument false leaves tracking opted in, so events are sent from the start.
      this.mixpanel = MixpanelAPI.getInstance(launcher, MIXPANEL_TOKEN, false);
   }

   @Override
   public PlatformType getType() {
      return PlatformType.Android;
   }

   @Override
   public int getVersion() {
      try {
         // The version code of the app's own package; 0 only if the package manager cannot find
         // it.
         return this.launcher.getPackageManager().getPackageInfo(this.launcher.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         return 0;
      }
   }

   @Override
   public String getDeviceModel() {
      // Manufacturer and model joined by one space.
      return Build.MANUFACTURER + " " + Build.MODEL;
   }

   @Override
   public boolean isOnline() {
      ConnectivityManager connectivity = (ConnectivityManager) this.launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
      // False when there is no connectivity service or no active network.
      return network != null && network.isConnected();
   }

   @Override
   public boolean isSignedIn() {
      return this.launcher.googlePlayClient.isSignedIn();
   }

   @Override
   public String getAccountId() {
      // Null while nobody is signed in, as GamesHelper returns.
      return this.launcher.googlePlayClient.getUserId();
   }

   @Override
   public String getAccountName() {
      return this.launcher.googlePlayClient.getPlayerName();
   }

   @Override
   public String getIdToken() {
      // The Play Games server auth code, possibly null or from an earlier sign-in.
      return this.launcher.googlePlayClient.getIdToken();
   }

   @Override
   public String getGpgDisplayName() {
      // The same value as getAccountName.
      return this.launcher.googlePlayClient.getPlayerName();
   }

   /**
    * True when the app was started from an invitation that the game has not picked up yet.
    */
   @Override
   public boolean isDynamicLinkEnabled() {
      return InviteManager.hasPendingInvite(this.launcher);
   }

   @Override
   public boolean isRewardedVideoAvailable() {
      return g_2.b();
   }

   @Override
   public void sendEvent(String eventTitle, HashMap<String, String> parameters) {
      // Copied into a map with Object values because trackMap expects that type.
      this.mixpanel.trackMap(eventTitle, new HashMap<String, Object>(parameters));
   }

   @Override
   public void sendEvent(String eventTitle, String value) {
      // Sent as a single property named "value".
      this.mixpanel.trackMap(eventTitle, Collections.<String, Object>singletonMap("value", value));
   }

   @Override
   public void sendRevenue(float value, HashMap<String, String> parameters) {
      // The parameters become the properties of a charge of value on the Mixpanel People profile.
      this.mixpanel.getPeople().trackCharge(value, new JSONObject(parameters));
   }

   @Override
   public void setNotificationsOn(boolean on) {
      this.launcher.notificationManager.setEnabled(on);
   }

   @Override
   public void notifyBuilding(int type, String buildingName, String level) {
      this.launcher.notificationManager.notifyBuilding(type, buildingName, level);
   }

   @Override
   public void onTutorialEnded() {
      this.mixpanel.track("TUTORIAL_ENDED");
   }

   @Override
   public void sendInvite() {
      this.launcher.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // Called first on the UI thread, so gameManager exists before sendInvite uses it.
            AndroidPlatform.this.launcher.initGameManager();
            AndroidPlatform.this.launcher.gameManager.sendInvite();
         }
      });
   }

   /**
    * The invite reward dialog opens the same invite flow as the invite button.
    */
   @Override
   public void openInvite() {
      this.sendInvite();
   }

   @Override
   public void openBrowser() {
      // Opens the default browser's main screen with no address.
      Intent browser = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
      // Needed in case the intent is not started from an activity task.
      browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
         this.launcher.startActivity(browser);
      } catch (ActivityNotFoundException e) {
         Log.d("AndroidPlatform", "no browser", e);
      }
   }

   @Override
   public void showKeyboard() {
      // Uses libGDX's own keyboard, not the ChatView prompt.
      Gdx.input.setOnscreenKeyboardVisible(true);
   }

   /**
    * The game screen has started: the startup trace ends here.
    */
   @Override
   public void resume() {
      this.launcher.stopStartupTrace();
   }

   @Override
   public void exit() {
      // finish must run on the UI thread; the game may call exit from its own thread.
      this.launcher.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            AndroidPlatform.this.launcher.finish();
         }
      });
   }
}
