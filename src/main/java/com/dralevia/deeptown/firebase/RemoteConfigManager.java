/*
 * The constructor only starts the fetch. Completion arrives later on the main thread, and the
 * listener is tied to the activity's lifecycle through addOnCompleteListener(activity, ...).
 * Fetched values replace the same-key defaults that GameData.load stored in
 * RemoteConfigConst.values.
 */
package com.dralevia.deeptown.firebase;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;

/**
 * Fetches the remote config once at start. When a fetch succeeds its values are activated, copied
 * into RemoteConfigConst and announced with REMOTE_CONFIG_RECEIVED; otherwise RemoteConfigConst
 * keeps its defaults.
 */
public class RemoteConfigManager {
   /**
    * Within an hour of the last successful fetch, the cached values are used instead of asking the
    * server.
    */
   private static final long CACHE_EXPIRATION_SECONDS = 3600L;

   public RemoteConfigManager(Activity activity) {
      final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
      config.fetch(CACHE_EXPIRATION_SECONDS).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
         @Override
         public void onComplete(Task<Void> task) {
            if (!task.isSuccessful()) {
               return;
            }
            // Activation must come before the reads; otherwise getString still returns the
            // previously active values.
            config.activateFetched();
            // An empty prefix matches every key, and each value is stored as a string, replacing
            // any default of that key.
            for (String key : config.getKeysByPrefix("")) {
               RemoteConfigConst.values.put(key, config.getString(key));
            }
            // The game may not run yet; the message goes out on its thread once it does.
            if (Gdx.app != null) {
               Gdx.app.postRunnable(new Runnable() {
                  @Override
                  public void run() {
                     MessageDispatcher.sendEmpty("REMOTE_CONFIG_RECEIVED");
                  }
               });
            }
         }
      });
   }
}
