/*
 * Holds the Context given at construction and returns that same object, keeping it referenced for
 * as long as this wrapper lives.
 */
package com.dralevia.deeptown.platform;

import android.content.Context;

/**
 * The Android context the tracking library opens links and the store page from.
 */
public class AndroidPlatformContext {
   private final Context context;

   public AndroidPlatformContext(Context context) {
      this.context = context;
   }

   public Context getContext() {
      return this.context;
   }
}
