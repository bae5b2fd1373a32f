package orion.lib.core;

import android.app.Service;

/**
 * The app's own classes that the core parts start; set by the app's start
 * (orion.app.OrionApplication).
 */
public class CoreConfig {

    public static CoreConfig instance;

    private final Class<? extends Service> playbackServiceClass;

    public CoreConfig(Class<? extends Service> playbackServiceClass) {
        this.playbackServiceClass = playbackServiceClass;
    }

    /**
     * The service that plays music.
     */
    public Class<? extends Service> getPlaybackServiceClass() {
        return playbackServiceClass;
    }
}
