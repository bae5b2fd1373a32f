/*
 * Static logging helpers that pass straight to android.util.Log at info, error or debug level,
 * using one shared tag unless a caller gives its own.
 */
package ads.mediation;

import android.util.Log;

/**
 * The app's logger: every message goes to the Android log under one tag.
 */
public final class AppLog {

    public static final String TAG = "Orion";

    private AppLog() {
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag != null ? tag : TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }
}
