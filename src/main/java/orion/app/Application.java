/*
 * Starts the app-wide services when the process is created: network monitoring, the library
 * database, the Facebook SDK, the mediation SDK with its callbacks and the app settings, and then
 * hands off to an OrionApplication bootstrap. On terminate it releases the shared video playback
 * service.
 */
package orion.app;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

import ads.mediation.AppSettings;
import ads.mediation.LibraryDatabase;
import ads.mediation.NetworkMonitor;
import ads.mediation.SdkBootstrap;
import ads.mediation.SdkCallbacks;
import orion.app.player.video.service.VideoPlaybackService;

/**
 * App entry point
 */
public class Application extends MultiDexApplication {

    protected OrionApplication bootstrap;

    @Override
    public void onCreate() {
        super.onCreate();

        NetworkMonitor.init(this);

        LibraryDatabase.initialize(this);

        FacebookSdk.sdkInitialize(this);

        SdkBootstrap.init(this, new SdkCallbacks());

        AppSettings.getInstance().init(this);

        initBootstrap();
    }

    /**
     * Creates the bootstrap only if the field is still null, so a subclass can assign its own
     * first. It then starts it on every call.
     */
    protected void initBootstrap() {
        if (bootstrap == null) {
            bootstrap = new OrionApplication();
        }

        bootstrap.start(this);
    }

    @Override
    public void onTerminate() {
        VideoPlaybackService.getInstance().release();
        super.onTerminate();
    }
}
