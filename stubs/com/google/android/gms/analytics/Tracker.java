// Stand-in for the web analytics SDK (a service): the tracker. Keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final Map<String, String> fields = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    public String get(String field) {
        return fields.get(field);
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
