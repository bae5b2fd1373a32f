package orion.lib.core;

import android.content.Context;

import orion.lib.core.util.EmptyTextSource;

/**
 * What the core library knows of the app it runs in; set once by the app's start
 * (ads.mediation.SdkBootstrap).
 */
public final class CoreApp {

    /**
     * The application context.
     */
    public static Context appContext;

    /**
     * The app's texts and its main activity.
     */
    public static EmptyTextSource emptyTextSource;

    private CoreApp() {
    }
}
