package orion.lib.core;

import android.app.Activity;

/**
 * The activity the app's screens currently run in; MainActivity sets itself here on creation.
 */
public final class CoreContext {

    public static Activity activity;

    private CoreContext() {
    }
}
