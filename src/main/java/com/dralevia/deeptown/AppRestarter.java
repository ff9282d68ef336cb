/*
 * Restarts the app when any code dispatches RESTART_APP through MessageDispatcher. The constructor
 * registers this observer, so the instance created in AndroidLauncher.onCreate listens from then
 * on. On the message, a libGDX timer waits 0.6 seconds. The work then moves to Android's UI
 * thread, where an alarm is set to relaunch AndroidLauncher 1.5 seconds later and the current
 * activity is finished.
 */
package com.dralevia.deeptown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

public class AppRestarter implements MessageObserver {
   private final AndroidLauncher launcher;

   public AppRestarter(AndroidLauncher launcher) {
      this.launcher = launcher;
      MessageDispatcher.register(this);
   }

   @Override
   public String[] getMessages() {
      // Subscribes only to RESTART_APP, so onMessage receives no other id from the dispatcher.
      return new String[]{"RESTART_APP"};
   }

   @Override
   public void onMessage(String msgId, Object msg) {
      if(msgId.equals("RESTART_APP")) {
         Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
               AppRestarter.this.launcher.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Intent intent = new Intent(AppRestarter.this.launcher, AndroidLauncher.class);
                     // Request code 123456 and the flag value identify this pending intent; it
                     // relaunches AndroidLauncher itself.
                     PendingIntent pendingIntent = PendingIntent.getActivity(AppRestarter.this.launcher, 123456, intent, 268435456);
                     AlarmManager alarmManager = (AlarmManager)AppRestarter.this.launcher.getSystemService(Context.ALARM_SERVICE);
                     // The trigger time is wall-clock based, 1500 ms after now. Finishing right
                     // after lets the old instance close before the alarm starts a new one.
                     alarmManager.set(1, System.currentTimeMillis() + 1500L, pendingIntent);
                     AppRestarter.this.launcher.finish();
                  }
               });
            }
         }, 0.6F);
      }

   }

   @Override
   public MessageMode[] getModes() {
      // Returns an empty array, so no message modes are declared.
      return new MessageMode[0];
   }
}
