// Stand-in for the web analytics SDK (a service): the hit builders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder<T> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            // A null name is stored here as a map key, unlike the analytics SDK, which skips it
            // and logs a warning.
            params.put(name, value);
            return (T) this;
        }

        /** Custom dimension number index. */
        public T setCustomDimension(int index, String value) {
            return set("&cd" + index, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }
    }
}
