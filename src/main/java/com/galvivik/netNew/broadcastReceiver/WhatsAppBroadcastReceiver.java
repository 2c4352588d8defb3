/*
 * Posts a fixed reminder notification whenever its alarm broadcast arrives.
 */
package com.galvivik.netNew.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import base.app.core.utils.ProgressNotifier;
import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;

/** Hourly alarm: shows the WhatsApp card as a notification that opens the app. */
public class WhatsAppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A fixed id makes each post replace the earlier one. The tap intent carries no action or
        // extras.
        ProgressNotifier.post(context, 23672, context.getString(R.string.reminders_whatsapp_title),
                context.getString(R.string.reminders_whatsapp_text), new Intent(context, MainActivity.class));
    }
}
