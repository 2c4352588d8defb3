/*
 * Turns an alarm set by LocalNotificationScheduler into a notification posted through
 * ProgressNotifier. Download alarms carry their own title; the others use the fixed reminder title
 * and text.
 */
package com.galvivik.netNew.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import base.app.core.utils.ProgressNotifier;
import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;

/** Posts the notification LocalNotificationScheduler set an alarm for; its tap opens MainActivity. */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra falls back to false, so an alarm without the download flag is treated as
        // a state reminder.
        boolean isDownload = intent.getBooleanExtra("local_notif_download", false);
        Intent tap = new Intent(context, MainActivity.class);
        // The state and the flag are copied onto the tap intent so MainActivity receives them when
        // the notification is opened.
        tap.putExtra("local_notif_state", intent.getIntExtra("local_notif_state", 0));
        tap.putExtra("local_notif_download", isDownload);
        String title = isDownload ? intent.getStringExtra("local_notif_title") : context.getString(R.string.reminders_title);
        String text = context.getString(isDownload ? R.string.reminders_download_text : R.string.reminders_text);
        // The id is notificationId for downloads and requestCode + state for reminders, so each
        // alarm updates only its own notification.
        ProgressNotifier.post(context, intent.getIntExtra("local_notif_id", 0), title, text, tap);
    }
}
