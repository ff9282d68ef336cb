// Stands in for the GeTui push SDK's service (com.abc.abc.getui.PushService, declared in the manifest): it
// binds to nothing.
package com.abc.abc.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
