/*
 * Lets a fragment send analytics through its host activity: one event with category, action, label
 * and placement, or a split event with two key/value pairs.
 */
package base.app.core.listeners;

public interface AnalyticsListener {
    void logEvent(String category, String value, String event, String eventCategory, String eventAction,
                  String eventLabel, String timeLabel, String placement);
    void logSplitEvent(String firstValue, String firstKey, String secondValue, String secondKey,
                       String category, String action, String label, String dimensionIndex,
                       String dimensionValue);
}
