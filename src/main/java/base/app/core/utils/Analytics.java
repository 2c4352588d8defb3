package base.app.core.utils;

import android.content.Context;
import android.os.Bundle;

import b.h.b.d.b.d;
import b.h.b.d.b.f;
import b.h.b.d.b.h;

public class Analytics {
    public final EventLogger eventLogger;
    public final h tracker;

    public Analytics(Context context) {
        eventLogger = new EventLogger();
        tracker = new h();
    }

    public void logEvent(String category, String value, String event, String eventCategory, String eventAction,
                         String eventLabel, String timeLabel, int placement) {
        Bundle params = new Bundle();
        params.putString(category, value);
        eventLogger.log(event, params);

        f<d> hit = new d();
        if (placement != 0) {
            hit.a(placement, timeLabel);
        }
        hit.a("&ec", eventCategory);
        hit.a("&ea", eventAction);
        hit.a("&el", eventLabel);
        tracker.a(hit.a());
    }

    public void logDimensionEvent(int index, String value, String key, String firstKey, String firstValue,
                                  String category, String action, String label) {
        if (index != 0) {
            Bundle params = new Bundle();
            params.putString(firstKey, firstValue);
            params.putString("dimension" + index, value);
            eventLogger.log(key + "_dimension", params);
        }
    }
}
