/*
 * Creates the reminders notification channel and posts tappable notifications on it. On Android O
 * and later, a notification whose channel does not exist is not shown, so the constructor must
 * have run before post is called. post builds a notification that cancels itself when tapped and
 * launches the given intent.
 */
package base.app.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galvivik.netNew.R;

/**
 * Makes the app's notification channel; the reminder receivers post through it.
 */
public class ProgressNotifier {
    public static final String CHANNEL_ID = "channel_reminders";

    public ProgressNotifier(Context context) {
        // Channels exist only from API 26; older versions post without one. Creating a channel
        // with an id that already exists only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminders_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** Posts notification id; a tap starts the given intent. */
    public static void post(Context context, int id, String title, String text, Intent tap) {
        // NEW_TASK is required because receivers pass a context that is not an activity.
        // SINGLE_TOP reuses MainActivity if it is already on top.
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id doubles as the request code, so different ids keep separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with
        // the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
