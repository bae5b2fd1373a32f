// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which no
// registry serves. Members under the names the app calls them: a(Context) the instance, a(int) the
// local dispatch period in seconds (nothing is dispatched, so it changes nothing), a(String) a
// tracker for a tracking id. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics a(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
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
