package base.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Records a tap on the retention notification: count and time of the last. */
public class RetentionHandler {
    private final SharedPreferences prefs;

    public RetentionHandler(Context context) {
        prefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
    }

    public void handle() {
        prefs.edit()
                .putInt("retention_clicks", prefs.getInt("retention_clicks", 0) + 1)
                .putLong("retention_click_time", System.currentTimeMillis())
                .apply();
    }
}
