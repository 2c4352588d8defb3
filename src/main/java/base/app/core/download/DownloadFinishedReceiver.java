package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import base.app.core.utils.ActionRouter;
import kotlin.Unit;

/**
 * A download finished: count it, drop its queue record, tell the file lists, start the next one,
 * or end the collapsed player when none starts.
 */
public class DownloadFinishedReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public DownloadFinishedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.incrementFinishedBadge();
        activity.eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        activity.removeDownloadRecord(intent.getParcelableExtra("current_download_object"));
        App.filesUpdated.postValue(Unit.INSTANCE);
        App.imagesChanged.postValue(Unit.INSTANCE);
        activity.startNextDownload();
        // No other download started: the collapsed player ends with this one.
        if (activity.currentDownload == null) {
            App.playbackLiveData.setValue(null);
            new ActionRouter().hide(activity, activity.collapsedPlayerLayout);
        }
    }
}
