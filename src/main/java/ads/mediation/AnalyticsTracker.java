package ads.mediation;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's events to the Google Analytics tracker set up by MainActivity; until then, or
 * without a tracking id, events are dropped.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private Tracker tracker;

    public static AnalyticsTracker getInstance() {
        if (instance == null) instance = new AnalyticsTracker();
        return instance;
    }

    public void init(GoogleAnalytics analytics, Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Records that a screen was opened, as an event in category "App" with the screen as label.
     */
    public void trackOpenEvent(String screenName) {
        if (tracker == null) {
            AppLog.debug("Analytics is not set up, open event dropped:" + screenName);
            return;
        }
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "event");
        hit.put("&ec", "App");
        hit.put("&ea", "Open");
        hit.put("&el", screenName);
        tracker.send(hit);
    }
}
