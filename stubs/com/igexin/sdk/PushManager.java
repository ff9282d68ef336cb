// Stands in for the GeTui push SDK (com.igexin.sdk.PushManager): initialize starts the app's push service, as
// the SDK does; there is no push server here, so no client id or message is ever delivered.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        context.startService(new Intent(context, userPushService));
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
    }
}
