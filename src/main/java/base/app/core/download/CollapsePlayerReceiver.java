/*
 * Marks the collapsed player as shown and binds the activity's player views and selected tab
 * through ActionRouter. The App.isCollapsedPlayerShown flag it sets is what PreDownloadReceiver
 * checks before it rebinds the player for a newly started download.
 */
package base.app.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import base.app.core.utils.ActionRouter;

/** The queue screen was left while a download runs: show the collapsed player. */
public class CollapsePlayerReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public CollapsePlayerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set before binding, so a download that starts later also rebinds the player.
        App.isCollapsedPlayerShown = true;
        new ActionRouter().bindPlayer(activity, activity.playerItemTime, activity.pauseButton, activity.resumeButton,
                activity.playerItemName, activity.playerItemDuration, activity.collapsedPlayerLayout,
                activity.selectedTab);
    }
}
