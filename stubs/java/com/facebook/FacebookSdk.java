/*
 * Stand-in for Facebook's Android SDK (analytics only here): the served SDK binds to Google's
 * advertising-id service when app events start, which does not run under Robolectric. Holds the
 * application context handed in by Application.onCreate.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
