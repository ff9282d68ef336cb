// Stands in for the GeTui push SDK's intent service (com.abc.abc.getui.IntentService, declared in the
// manifest): no push message arrives here, so an intent is only logged.
package com.abc.abc.getui;

import android.content.Intent;
import android.util.Log;

public class IntentService extends android.app.IntentService {
    public IntentService() {
        super("GeTuiIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("GeTui", "push intent " + intent);
    }
}
