package base.app.core.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.broadcastReceiver.LocalNotificationBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

/** Sets an alarm per entry of intervals (state -> delay in ms), or one for a queued download. */
public class LocalNotificationScheduler {
    public HashMap<Integer, Long> intervals = new HashMap<>();
    public Context context;
    private final int notificationId;

    public LocalNotificationScheduler(Context context) {
        this(context, 0);
    }

    public LocalNotificationScheduler(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    public void schedule(Context context, boolean isDownload, int requestCode, String title, int position) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isDownload) {
            // Request code notificationId and no action or data, so removeDownloadRecord's
            // PendingIntent matches this one and cancels it.
            Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
            intent.putExtra("local_notif_state", requestCode);
            intent.putExtra("local_notif_download", true);
            intent.putExtra("local_notif_id", notificationId);
            intent.putExtra("local_notif_title", title);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, broadcast);
        } else {
            for (Map.Entry<Integer, Long> entry : intervals.entrySet()) {
                // Extras do not tell PendingIntents apart, so each state has its own request code.
                // Scheduling again replaces the alarm: the delays count from the last launch.
                int state = entry.getKey();
                Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
                intent.putExtra("local_notif_state", state);
                intent.putExtra("local_notif_id", requestCode + state);
                PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode + state, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + entry.getValue(), broadcast);
            }
        }
    }
}
