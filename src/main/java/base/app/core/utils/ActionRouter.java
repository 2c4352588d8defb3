/*
 * Drives the collapsed player bar for the running download. bindControls wires close, pause,
 * resume and tap-to-open-queue, and bindPlayer fills the bar and starts a one-second timer. A
 * boolean in the activity's event preferences is shared by both: each tick reposts only while it
 * is true, so pause and hide stop the timer by clearing it. The handler and runnable are static,
 * so one timer runs at a time.
 */
package base.app.core.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvivik.netNew.App;
import com.galvivik.netNew.activity.MainActivity;

import java.util.Locale;

import base.app.core.models.ProgressItem;

/** The collapsed player: the bar that shows the running download while the queue screen is closed. */
public class ActionRouter {
    /**
     * Preference key for whether the bar's timer should keep ticking.
     */
    private static final String TIMER_RUNNING = "collapsed_players_timer_is_running";
    /** When the running download began (elapsedRealtime); the bar's timer counts from it. */
    public static long startedAt;
    /**
     * Static, so a new bindPlayer can cancel the timer an earlier call started.
     */
    private static Handler timerHandler;
    private static Runnable timer;

    public void bindControls(MainActivity activity, ImageView close, ImageView pause, ImageView resume,
                             ConstraintLayout layout, int selectedTab) {
        close.setOnClickListener(v -> hide(activity, layout));
        pause.setOnClickListener(v -> {
            // Clearing the flag ends the timer chain after its next tick.
            activity.sendBroadcast(new Intent("intent_filter_broadcast_stop_download"));
            activity.eventPrefs.edit().putBoolean(TIMER_RUNNING, false).apply();
            pause.setVisibility(View.GONE);
            resume.setVisibility(View.VISIBLE);
        });
        resume.setOnClickListener(v -> {
            activity.sendBroadcast(new Intent("intent_filter_broadcast_resume_download"));
            resume.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
        });
        // Tapping the bar swaps it for the full queue screen.
        layout.setOnClickListener(v -> {
            hide(activity, layout);
            activity.showDownloadQueue();
        });
    }

    /** Shows the item of App.playbackLiveData while App.isCollapsedPlayerShown, and runs its timer. */
    public void bindPlayer(MainActivity activity, TextView time, ImageView pause, ImageView resume, TextView name,
                           TextView duration, ConstraintLayout layout, int selectedTab) {
        ProgressItem playing = App.playbackLiveData.getValue();
        // The bar stays hidden when hide has run or nothing is playing.
        if (!App.isCollapsedPlayerShown || playing == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        name.setText(playing.item.name);
        duration.setText(playing.item.duration);
        // A canceled item shows resume, any other shows pause, and the timer runs only in the
        // second case.
        pause.setVisibility(playing.item.isCanceled ? View.GONE : View.VISIBLE);
        resume.setVisibility(playing.item.isCanceled ? View.VISIBLE : View.GONE);
        activity.eventPrefs.edit().putBoolean(TIMER_RUNNING, !playing.item.isCanceled).apply();

        // Stops the previous timer so two runnables never write to the bar.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timer);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        timerHandler = handler;
        timer = new Runnable() {
            @Override
            public void run() {
                // Counts from startedAt: 125000 ms elapsed gives 125 s and shows "02:05". Minutes
                // aren't capped, so 3725 s shows "62:05".
                long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
                time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                if (activity.eventPrefs.getBoolean(TIMER_RUNNING, false)) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs at once on the calling thread; later ticks run on the main looper.
        timer.run();
    }

    public void hide(MainActivity activity, ConstraintLayout layout) {
        layout.setVisibility(View.GONE);
        // Later bindPlayer calls then keep the bar hidden.
        App.isCollapsedPlayerShown = false;
        activity.eventPrefs.edit().putBoolean(TIMER_RUNNING, false).apply();
    }
}
