/*
 * The service has begun the download named in "current_download_object". The item becomes
 * App.playbackLiveData at progress 0, and ActionRouter.startedAt marks when it began. If the
 * collapsed player is already on screen, its views are bound again so that they show the new item.
 */
package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import base.app.core.models.DownloadItem;
import base.app.core.models.ProgressItem;
import base.app.core.utils.ActionRouter;

/** The service has begun the download it names: it becomes the item the collapsed player shows. */
public class PreDownloadReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public PreDownloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadItem item = intent.getParcelableExtra("current_download_object");
        // A broadcast without the item extra changes nothing.
        if (item != null) {
            App.playbackLiveData.setValue(new ProgressItem(item, 0));
            // The start time uses elapsedRealtime, a monotonic clock since boot, so changes to the
            // wall clock do not shift it.
            ActionRouter.startedAt = SystemClock.elapsedRealtime();
            // While the player is hidden, nothing is bound. CollapsePlayerReceiver binds it when
            // the player is shown.
            if (App.isCollapsedPlayerShown) {
                new ActionRouter().bindPlayer(activity, activity.playerItemTime, activity.pauseButton,
                        activity.resumeButton, activity.playerItemName, activity.playerItemDuration,
                        activity.collapsedPlayerLayout, activity.selectedTab);
            }
        }
    }
}
