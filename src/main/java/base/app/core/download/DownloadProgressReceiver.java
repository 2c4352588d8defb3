/*
 * Forwards each progress broadcast to the activity's downloadStateListener, as a percent from the
 * "progress" extra.
 */
package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.activity.MainActivity;

/** Hands the running download's percent to the queue screen. */
public class DownloadProgressReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public DownloadProgressReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a "progress" extra reports 0.
        activity.downloadStateListener.onProgress(intent.getIntExtra("progress", 0));
    }
}
