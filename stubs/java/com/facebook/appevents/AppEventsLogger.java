/*
 * Stand-in for Facebook's app-events logger, which MainActivity calls in onResume / onPause: it
 * sends nothing, and activating needs the initialized SDK, as the real one does.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }

    public static void deactivateApp(Context context) {
    }
}
