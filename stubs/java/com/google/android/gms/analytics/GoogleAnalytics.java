// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which no
// registry serves. Members under the names the app calls them: a(Context) the instance, a(int) the
// local dispatch period in seconds, a(String) a tracker for a tracking id. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();
    private int dispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics a(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
        this.dispatchPeriod = dispatchPeriodSeconds;
    }

    public int getLocalDispatchPeriod() {
        return dispatchPeriod;
    }

    public synchronized Tracker a(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
