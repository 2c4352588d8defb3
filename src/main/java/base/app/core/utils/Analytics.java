/*
 * Sends each analytics event two ways: as a named event with a parameter bundle through the event
 * logger, and as an event hit through the tracker. A placement or dimension index of 0 means no
 * custom dimension.
 */
package base.app.core.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    public final EventLogger eventLogger;
    public final Tracker tracker;

    public Analytics(Context context) {
        eventLogger = new EventLogger();
        tracker = new Tracker();
    }

    public void logEvent(String category, String value, String event, String eventCategory, String eventAction,
                         String eventLabel, String timeLabel, int placement) {
        Bundle params = new Bundle();
        // The event carries one parameter, named by category with value as its value.
        params.putString(category, value);
        eventLogger.log(event, params);

        HitBuilders.HitBuilder<HitBuilders.EventBuilder> hit = new HitBuilders.EventBuilder();
        // Placement is a custom dimension index whose value is timeLabel; 0 skips it.
        if (placement != 0) {
            hit.setCustomDimension(placement, timeLabel);
        }
        // These keys set the hit's event category, action and label.
        hit.set("&ec", eventCategory);
        hit.set("&ea", eventAction);
        hit.set("&el", eventLabel);
        tracker.send(hit.build());
    }

    public void logDimensionEvent(int index, String value, String key, String firstKey, String firstValue,
                                  String category, String action, String label) {
        // Index 0 logs nothing. For key "tab" and index 3, the event is "tab_dimension" with
        // firstKey set to firstValue and "dimension3" set to value.
        if (index != 0) {
            Bundle params = new Bundle();
            params.putString(firstKey, firstValue);
            params.putString("dimension" + index, value);
            eventLogger.log(key + "_dimension", params);
        }
    }
}
