/*
 * Resumes the item held in App.playbackLiveData, passing its queue position to the activity.
 * Nothing happens when no item is held or the item is no longer found in downloadQueue.
 */
package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import base.app.core.models.ProgressItem;

/** Resumes the item the collapsed player shows, if it is still in the queue. */
public class ResumeDownloadReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ResumeDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProgressItem playing = App.playbackLiveData.getValue();
        if (playing != null) {
            // indexOf returns -1 when the item has already left the queue, for example after
            // removal. In that case nothing is resumed.
            int position = activity.downloadQueue.indexOf(playing.item);
            if (position >= 0) {
                activity.resumeDownload(playing.item, position);
            }
        }
    }
}
