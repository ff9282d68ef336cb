/*
 * Building notifications are posted immediately. The reminder is an RTC_WAKEUP alarm set 24 hours
 * after onPause that fires ReminderReceiver, which posts it even when the app is not running.
 * Every notification uses the same channel, created before each post, and a fixed id per kind, so
 * a new one replaces the last of the same kind. enabled lives only in memory and starts true for
 * each new instance.
 */
package com.dralevia.deeptown.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralevia.deeptown.AndroidLauncher;
import com.dralevia.deeptownmod.R;

/**
 * Local notifications: a building that finished, and a reminder set when the player leaves the
 * game (onPause) and taken back when the player returns (onResume). Nothing is posted or set while
 * the player has notifications off.
 */
public class NotificationManager {
   private static final String CHANNEL_ID = "reminders";
   /**
    * Also the request code of the reminder's PendingIntents; distinct ids keep the building and
    * reminder notifications from replacing each other.
    */
   private static final int REMINDER_ID = 1;
   private static final int BUILDING_ID = 2;
   /**
    * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
    */
   private static final long REMINDER_DELAY_MS = 24L * 60L * 60L * 1000L;

   private final AndroidLauncher launcher;
   private boolean enabled = true;

   public NotificationManager(AndroidLauncher launcher) {
      this.launcher = launcher;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      // Turning off cancels the pending alarm and every shown notification; turning on schedules
      // nothing until the next onPause.
      if (!enabled) {
         this.cancelReminder();
         NotificationManagerCompat.from(this.launcher).cancelAll();
      }
   }

   /**
    * type 1 = deployed, 2 = upgraded to level.
    */
   public void notifyBuilding(int type, String buildingName, String level) {
      if (!this.enabled) {
         return;
      }
      // Any type other than 2 gets the deployed text, so type 1 and unknown values read alike;
      // level is used only for upgrades.
      String text = type == 2
            ? this.launcher.getString(R.string.notification_building_upgraded, buildingName, level)
            : this.launcher.getString(R.string.notification_building_deployed, buildingName);
      show(this.launcher, BUILDING_ID, text);
   }

   public void onPause() {
      if (!this.enabled) {
         return;
      }
      AlarmManager alarmManager = (AlarmManager) this.launcher.getSystemService(Context.ALARM_SERVICE);
      // An alarm with an equal PendingIntent is replaced, so pausing twice leaves one reminder,
      // due 24 hours after the last pause.
      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY_MS, this.reminderIntent());
   }

   public void onResume() {
      // Runs even while disabled, removing both the scheduled alarm and any reminder already
      // shown.
      this.cancelReminder();
      NotificationManagerCompat.from(this.launcher).cancel(REMINDER_ID);
   }

   private void cancelReminder() {
      AlarmManager alarmManager = (AlarmManager) this.launcher.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(this.reminderIntent());
   }

   private PendingIntent reminderIntent() {
      // The same request code, target and flags each time, so cancel matches the alarm set in
      // onPause.
      return PendingIntent.getBroadcast(this.launcher, REMINDER_ID, new Intent(this.launcher, ReminderReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
   }

   /**
    * Static so that ReminderReceiver can post without a NotificationManager instance.
    */
   static void show(Context context, int id, String text) {
      NotificationManagerCompat manager = NotificationManagerCompat.from(context);
      // Creating a channel that already exists does not add a second one, so repeating it before
      // every post is harmless.
      manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.notification_channel)).build());
      Intent open = new Intent(context, AndroidLauncher.class);
      // Tapping opens AndroidLauncher; using id as the request code keeps the building and
      // reminder tap intents separate.
      PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      try {
         manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
               .setSmallIcon(android.R.drawable.ic_dialog_info)
               .setContentTitle(context.getString(R.string.app_name))
               .setContentText(text)
               .setContentIntent(contentIntent)
               .setAutoCancel(true)
               .build());
      } catch (SecurityException e) {
         // The player has not allowed notifications.
      }
   }

   /**
    * Posts the reminder when its alarm fires.
    */
   public static class ReminderReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The enabled flag is not checked here; disabling works by cancelling the alarm instead.
         show(context, REMINDER_ID, context.getString(R.string.notification_reminder));
      }
   }
}
