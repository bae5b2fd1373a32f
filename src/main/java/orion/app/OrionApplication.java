/*
 * Sets process-wide state through static fields. CoreConfig.instance names
 * DraggableAudioPlaybackService as the playback service class, and ErrorHandling.handler turns
 * each reported error into a short toast.
 */
package orion.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import orion.app.player.DraggableAudioPlaybackService;
import orion.lib.core.CoreConfig;
import orion.lib.core.ErrorHandling;
import orion.lib.core.util.EmptyTextSource;

/**
 * Starts the app's own parts once the settings are ready: the music service the players start,
 * and errors shown to the user.
 */
public class OrionApplication {

    public void start(final Context context) {
        // The handler is kept in a static field, so it holds the application context rather than
        // the caller's. It falls back to the given context when getApplicationContext returns
        // null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        CoreConfig.instance = new CoreConfig(DraggableAudioPlaybackService.class);

        // Toasts are posted to the main looper, so handle can be called from any thread. The
        // message text is built on the calling thread before the post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ErrorHandling.handler = new ErrorHandling.Handler() {
            @Override
            public void handle(Throwable error) {
                final String message = EmptyTextSource.fromError(error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
