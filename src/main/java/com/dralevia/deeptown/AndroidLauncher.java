/*
 * Hosts the libGDX game in a fragment activity and connects the Android-side services to it.
 * onCreate builds the helpers in a fixed order. Games sign-in comes first, then remote config,
 * billing and notifications. Next it publishes the platform bridge and chat view into MainGame's
 * static fields and adds GameFragment. Only after that come the invite check, ads, restarter,
 * permission requests and push setup. Later lifecycle callbacks forward to those same helpers,
 * onPause forces a game save, and onDestroy releases the helpers and clears the MainGame and Gdx
 * static fields.
 */
package com.dralevia.deeptown;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.MyReceiver;
import com.abc.abc.getui.PushService;
import com.applovin.d.q;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.metrics.Trace;
import com.igexin.sdk.PushManager;
import com.dralevia.deeptown.ads.AdManager;
import com.dralevia.deeptown.billing.AndroidBillingStore;
import com.dralevia.deeptown.billing.BillingKeys;
import com.dralevia.deeptown.chat.ChatView;
import com.dralevia.deeptown.firebase.RemoteConfigManager;
import com.dralevia.deeptown.gamesservices.GamesHelper;
import com.dralevia.deeptown.notifications.NotificationManager;
import com.dralevia.deeptown.social.AndroidPlatform;
import com.dralevia.deeptown.social.InviteManager;
import com.dralevia.deeptownmod.R;
import com.savegame.SavesRestoring;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.markers.Marker;
import com.gartevik.demolisher.util.Log2;

public class AndroidLauncher extends FragmentActivity implements AndroidFragmentApplication.Callbacks {

   public AndroidPlatform gameHandler;
   public GamesHelper googlePlayClient;
   public NotificationManager notificationManager;
   public InviteManager gameManager;
   public Marker gameSettings;
   public AppRestarter appRestarter;
   /**
    * Static and false until onCreate reads the isTablet boolean resource; it must be set before it
    * is passed to GameFragment.setTablet.
    */
   public static boolean isTablet = false;
   private GameFragment gameFragment;
   /**
    * Started in onCreate and stopped only by stopStartupTrace, so that method must not run before
    * onCreate or the field is still null.
    */
   private Trace startupTrace;
   private AndroidBillingStore storeManager;
   private ChatView chatManager;
   private AdManager adManager;


    /**
     * The receiver is registered through LocalBroadcastManager, so it only gets broadcasts of this
     * action, in the default category, sent through the local manager inside this process.
     * PushManager is then initialised with PushService and has IntentService registered, both
     * against the application context rather than the activity.
     */
    public void initGeTui(){
        MyReceiver myReceiver = new MyReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.abc.abc.getui.BROADCAST");
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager localBroadcatManager = LocalBroadcastManager.getInstance(this);
        localBroadcatManager.registerReceiver(myReceiver, iFilter);
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
    }

    /**
     * Works only on API 23 and up. Any checkSelfPermission result other than 0 counts as not
     * granted and requests the whole array with request code 1. This means one request call is
     * made for each missing entry.
     */
    public void checkPermision() {
        String permission[] = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != 0) {
                    ActivityCompat.requestPermissions(this, permission, 1);
                }
            }
        }
    }
   @Override
   protected void onCreate (Bundle savedInstanceState) {
       // Runs before super.onCreate and before every other step in this method.
       SavesRestoring.DoSmth(this);
       // Create, start and resume times are handed to Firebase's app-start trace before the
       // matching super call in each of those callbacks.
       AppStartTrace.setLauncherActivityOnCreateTime("com.dralevia.deeptown.AndroidLauncher");
       super.onCreate(savedInstanceState);
       this.startupTrace = FirebasePerformance.getInstance().newTrace("startup_trace");
       this.startupTrace.start();
       isTablet = this.getResources().getBoolean(R.bool.isTablet);
       // Must come first: checkAppInvite, initGameManager, onActivityResult, onStart and onStop
       // all dereference googlePlayClient.
       this.initGoogleClient();
       this.setupPlaceholder();
       this.setupReserved();
       this.initDataManager();
       this.initStoreManager();
       this.initNotifications();
       this.setupHook();

       System.out.println("Fragment start");
       // The bridge and chat view go into MainGame's static fields before the fragment is added.
       // gameSettings is not assigned earlier in onCreate, so soundManager gets whatever the
       // public field holds, null by default.
       this.gameHandler = new AndroidPlatform(this);
       MainGame.platformBridge = gameHandler;
       this.chatManager = new ChatView(this);
       MainGame.gameServices= this.chatManager;
       MainGame.soundManager=gameSettings;


       // The fragment is placed in android.R.id.content, the activity's root content view, so no
       // layout file is needed.
       this.gameFragment= new GameFragment();
       this.gameFragment.setTablet(isTablet);
       FragmentTransaction ff = this.getSupportFragmentManager().beginTransaction();
       ff.add(android.R.id.content, this.gameFragment);
       ff.commit();
       System.out.println("Fragment end");
       // Runs after initGoogleClient because it reads the API client from googlePlayClient.
       this.checkAppInvite();
       this.initAdManager();
       this.appRestarter = new AppRestarter(this);
       q.b(this);
       checkPermision();
       initGeTui();
   }

    @Override
    public void exit() {
        this.finish();
    }

    public void stopStartupTrace() {
        this.startupTrace.stop();
    }

    /**
     * The sign-in client is built with 3 and a client id string, and sign-in starts at once with
     * false.
     */
    private void initGoogleClient() {
      this.googlePlayClient = new GamesHelper(this, 3, "YOUR_GOOGLE_CLIENT_ID");
      this.googlePlayClient.startSignIn(false);
   }

   private void initAdManager() {
      this.adManager = new AdManager(this);
   }

   private void initStoreManager() {
      this.storeManager = new AndroidBillingStore(this, BillingKeys.getPublicKey());
   }

   private void initDataManager() {
      new RemoteConfigManager(this);
   }

   /**
    * Lazy and idempotent: the InviteManager is created once, with the signed-in user id. Until
    * this is called, invitations found by checkAppInvite go to shared preferences instead.
    */
   public void initGameManager() {
      if(this.gameManager == null) {
         this.gameManager = new InviteManager(this, this.googlePlayClient.getUserId());
      }

   }

   private void initNotifications() {
      this.notificationManager = new NotificationManager(this);
   }

   public void setupHook() {
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   private void setupReserved() {
   }

   /**
    * Skipped entirely when the games client has no GoogleApiClient. The request runs
    * asynchronously, and handleInvitation sees the result in the callback.
    */
   private void checkAppInvite() {
      if(this.googlePlayClient.getGoogleApiClient() != null) {
         AppInvite.AppInviteApi.getInvitation(this.googlePlayClient.getGoogleApiClient(), this, false).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
               this.handleInvitation((AppInviteInvitationResult)result);
            }

            public void handleInvitation(AppInviteInvitationResult result) {
               if(result.getStatus().isSuccess()) {
                  Intent intent = result.getInvitationIntent();
                  String deepLink = AppInviteReferral.getDeepLink(intent);
                  Log.d("Miner Activity", " deep link found." + deepLink);
                  // The deep link must contain a colon; the text between the first and second
                  // colon becomes the invitation id. For example, "invite:abc123" gives "abc123",
                  // and "invite:abc:x" gives "abc".
                  String[] split = deepLink.split(":");
                  String invitationId = split[1];
                  // If the InviteManager already exists it takes the id. Otherwise the id is
                  // written synchronously with commit under "invitationID" in "Demolisher
                  // Preferences".
                  if(AndroidLauncher.this.gameManager != null) {
                     AndroidLauncher.this.gameManager.savePendingInvite(invitationId);
                  } else {
                     SharedPreferences.Editor editor = AndroidLauncher.this.getSharedPreferences("Demolisher Preferences", 0).edit();
                     editor.putString("invitationID", invitationId);
                     editor.commit();
                  }
               } else {
                  Log.d("Miner Activity", "getInvitation: no deep link found.");
               }

            }
         });
      }

   }

   public void setupPlaceholder() {
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Reapplied every time the window regains focus, and only on API 19 and up.
      if(hasFocus && Build.VERSION.SDK_INT >= 19) {
         View decorView = this.getWindow().getDecorView();
         int uiOptions = 3846;
         decorView.setSystemUiVisibility(uiOptions);
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Billing sees the result first and super runs only when billing did not consume it. The
      // games client is always given the result, handled or not.
      if (!this.storeManager.handleActivityResult(requestCode, resultCode, data)) {
         super.onActivityResult(requestCode, resultCode, data);
      }

      this.googlePlayClient.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onStart() {
      AppStartTrace.setLauncherActivityOnStartTime("com.dralevia.deeptown.AndroidLauncher");
      super.onStart();
      // Paired with removeAuthStateListener in onStop, so the listener is attached only while the
      // activity is started.
      this.googlePlayClient.addAuthStateListener();
   }

   @Override
   protected void onStop() {
      super.onStop();
      this.googlePlayClient.removeAuthStateListener();
   }

   @Override
   public void onResume() {
      AppStartTrace.setLauncherActivityOnResumeTime("com.dralevia.deeptown.AndroidLauncher");
      super.onResume();
      // The ad and notification helpers are created in onCreate, so they exist by the first
      // onResume.
      this.adManager.onResume();
      this.notificationManager.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
      this.adManager.onPause();
      this.notificationManager.onPause();
      Log2.log("Activity onPause");
      // Forces a save on every pause, provided the game and its data source exist. markDirty
      // runs first so the latest state is saved even when nothing was marked changed.
      if(this.gameFragment.game != null && this.gameFragment.game.dataSource != null) {
         Log2.log("Force save onPause");
         this.gameFragment.game.dataSource.markDirty();
         this.gameFragment.game.dataSource.save();
      }

   }

   @Override
   protected void onDestroy() {
      // Analytics is flushed before gameHandler is set to null below. After that, helpers are
      // released, MainGame's static bridge and services are cleared, and the Gdx static backend
      // fields are nulled. This keeps none of them pointing at this activity's objects.
      this.gameHandler.mixpanel.flush();
      System.out.println("ptic");
      this.storeManager.release();
      this.adManager.onDestroy();
      this.googlePlayClient.disconnect();
      MainGame.platformBridge = null;
      MainGame.gameServices=null;
      this.chatManager=null;
      this.gameHandler=null;
      Gdx.input = null;
      Gdx.app = null;
      Gdx.graphics = null;
      Gdx.net = null;
      Gdx.files = null;
      Gdx.audio = null;
      super.onDestroy();
      // The fragment reference is dropped only after super.onDestroy has run.
      this.gameFragment = null;
   }
}
