// Stands in for the GeTui push SDK's receiver (com.abc.abc.getui.MyReceiver) of the local push broadcast: a
// received broadcast is only logged.
package com.abc.abc.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GeTui", "push broadcast " + intent);
    }
}
