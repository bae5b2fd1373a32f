// Stand-in for the AirPush SDK's settings class (com.imkttb.nrfjzp212878.a; the SDK is not served
// by any registry), under the names the app calls: a(int) the api key, a(String) the app id,
// a(b) the listener told of ad events; a(boolean) (test mode) and b(int) (the ad caching mode)
// change nothing here. Nested a_2 is the SDK's ad type.
package com.imkttb.nrfjzp212878;

import android.text.TextUtils;

public class a {
    static int apiKey;
    static String appId;
    static b listener;

    public static void a(int apiKey) {
        a.apiKey = apiKey;
    }

    public static void a(String appId) {
        a.appId = appId;
    }

    public static void a(b listener) {
        a.listener = listener;
    }

    public static void a(boolean testMode) {
    }

    public static void b(int cachingMode) {
    }

    /**
     * Ads are served only once an app id and a non-zero api key are set.
     */
    static boolean isConfigured() {
        return !TextUtils.isEmpty(appId) && apiKey != 0;
    }

    public enum a_2 {
        smartwall,
        interstitial
    }
}
