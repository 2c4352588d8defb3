/*
 * Robolectric test that queueing a download schedules alarms, and that removing it cancels its
 * alarm. It also checks that each alarm's notification, when tapped, opens MainActivity on the
 * matching fragment. Last, a retention intent sent to the running activity must show the downloads
 * fragment and be counted as a click.
 */
package com.galvivik.netNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import base.app.core.fragments.DownloadQueueFragment;
import base.app.core.fragments.ProcessingFragment;
import base.app.core.fragments.downloads.DownloadsFragment;
import base.app.core.models.DownloadItem;
import com.galvivik.netNew.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Storage permissions and their matching results, passed together to
     * onRequestPermissionsResult.
     */
    static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * Runs everything queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachAlarmPostsItsNotificationWhoseTapRoutesMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMS);
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = running.get();
        DownloadItem item = new DownloadItem("http://127.0.0.1/v.mp4", "", "v.mp4", "", false, "Clip", "", 1L, "0:01", false);
        activity.addToQueue(item);

        // 3 reminders, rediscover, whats_app, the download's; removeFromQueue cancels the last
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Copied before removal, so the canceled alarm can still be fired below.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        assertEquals(6, scheduled.size());
        activity.removeFromQueue(item);
        assertEquals(5, alarms.getScheduledAlarms().size());

        // Sending each PendingIntent stands in for the alarm going off.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            alarm.operation.send();
        }
        idle();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // One notification per alarm, six in all.
        assertEquals(6, notifications.size());

        for (Notification notification : notifications.getAllNotifications()) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // The download's notification, titled Clip, opens the queue; a retention action opens
            // downloads; the rest open the browser tab.
            Class<?> expected = "Clip".equals(notification.extras.getString(Notification.EXTRA_TITLE))
                    ? DownloadQueueFragment.class
                    : "retention".equals(tap.getAction()) ? DownloadsFragment.class : ProcessingFragment.class;
            // Each tap builds a new activity, grants storage with request code 2, then checks the
            // fragment in the main container.
            MainActivity launched = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            launched.onRequestPermissionsResult(2, PERMS, GRANTED);
            idle();
            assertTrue(expected.getSimpleName(), expected.isInstance(
                    launched.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container)));
        }

        // while running
        Intent retention = new Intent(app, MainActivity.class).setAction("retention");
        // newIntent delivers the intent to the activity already running instead of building a new
        // one.
        running.newIntent(retention);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container)
                instanceof DownloadsFragment);
        // retention_clicks has reached 2, counting retention taps over both the notification
        // launches and this intent.
        assertEquals(2, app.getSharedPreferences("shared_prefs_events", 0).getInt("retention_clicks", 0));
    }
}
