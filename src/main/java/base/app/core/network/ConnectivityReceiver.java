package base.app.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/** Losing the network stops the running download, as the player's pause does; it can be resumed. */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_is_download_in_progress", false)) {
            context.sendBroadcast(new Intent("intent_filter_broadcast_stop_download"));
        }
    }
}
