package ads.mediation;

import android.os.Handler;
import android.os.Looper;

import orion.app.pushnotification.PushMessageHolder;

/**
 * While the main screen is resumed, asks every minute for the same refresh a notification push
 * asks for (a PushMessageHolder without a message on the EventBus), so the notification count
 * stays current without push.
 */
public class PollScheduler {
    public static final long INTERVAL_MS = 60 * 1000;

    private static PollScheduler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (UserSession.getInstance().isLoggedIn()) {
                EventBus.getInstance().post(new PushMessageHolder(null));
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized PollScheduler getInstance() {
        if (instance == null) {
            instance = new PollScheduler();
        }
        return instance;
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
