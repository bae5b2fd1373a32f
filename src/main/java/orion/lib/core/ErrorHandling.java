package orion.lib.core;

import android.util.Log;

/**
 * Where errors that a screen does not show itself go; the app's start sets a handler that tells
 * the user.
 */
public final class ErrorHandling {

    public interface Handler {
        void handle(Throwable error);
    }

    /**
     * Until the app sets its own, errors are only logged.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handle(Throwable error) {
            Log.e("Orion", "Unhandled error", error);
        }
    };

    private ErrorHandling() {
    }
}
