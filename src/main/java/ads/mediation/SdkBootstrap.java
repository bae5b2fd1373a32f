package ads.mediation;

import android.content.Context;

import orion.lib.core.CoreApp;
import orion.lib.core.util.EmptyTextSource;

/**
 * Sets up the core library for the app: its context and the app's callbacks.
 */
public final class SdkBootstrap {

    private SdkBootstrap() {
    }

    public static void init(Context context, EmptyTextSource callbacks) {
        CoreApp.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CoreApp.emptyTextSource = callbacks;
    }
}
