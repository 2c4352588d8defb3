package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import base.app.core.models.DownloadItem;
import base.app.core.models.ProgressItem;

/** Stops the running download; it stays at the head of the queue, canceled, to be resumed. */
public class StopDownloadReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public StopDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The running item, as the service named it when it began.
        ProgressItem playing = App.playbackLiveData.getValue();
        DownloadItem item = playing != null ? playing.item : null;
        activity.cancelDownload(item);
        if (item != null) {
            item.isCanceled = true;
            activity.downloadQueue.add(0, item);
            activity.downloadQueueFragment.updateQueue(activity.downloadQueue);
            App.queueLiveData.postValue(activity.downloadQueue);
        }
    }
}
