/*
 * Posts the retention reminder whenever its alarm broadcast arrives.
 */
package com.galvivik.netNew.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import base.app.core.utils.ProgressNotifier;
import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;

/** Daily alarm: posts the notification whose tap opens MainActivity with action retention. */
public class RediscoverDayBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent tap = new Intent(context, MainActivity.class);
        tap.setAction("retention");
        // The fixed id means a new alarm replaces the previous notification instead of adding a
        // second one. MainActivity can tell this tap apart by the "retention" action.
        ProgressNotifier.post(context, 67362, context.getString(R.string.reminders_retention_title),
                context.getString(R.string.reminders_retention_text), tap);
    }
}
