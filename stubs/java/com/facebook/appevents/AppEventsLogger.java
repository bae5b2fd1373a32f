/*
 * Stand-in for Facebook's app-events logger: keeps whether the app is active, which MainActivity
 * switches in onResume / onPause, and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    private static boolean active;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
