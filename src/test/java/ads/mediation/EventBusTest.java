/*
 * Checks EventBus delivery through its two accessors, using one Listener whose subscriber methods
 * record what they hear. A post from a worker thread is only seen after the main looper idles,
 * while a post made on the main thread arrives before post returns. Posting through getDefault
 * reaches a listener registered through getInstance. tearDown unregisters the listener so a
 * failing test does not leave it subscribed for the next one.
 */
package ads.mediation;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import orion.app.pushnotification.PushToken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Listener {
        /**
         * Token strings and whole MaximizePlayerEvent objects share one list in arrival order, so
         * the index shows which event came when.
         */
        final List<Object> heard = new ArrayList<>();

        @Subscribe
        public void onToken(PushToken event) {
            heard.add(event.token);
        }

        @Subscribe
        public void onMaximize(MaximizePlayerEvent event) {
            heard.add(event);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
    }

    /**
     * MainActivity registers on getInstance(); GcmIntentService posts from its worker thread and
     * NowPlayingFragment on the main thread through getDefault().
     */
    @Test
    public void postReachesSubscriberOnMainThreadUntilUnregistered() throws Exception {
        EventBus.getInstance().register(listener);

        Thread worker = new Thread(() -> EventBus.getInstance().post(new PushToken("t1")));
        worker.start();
        worker.join();
        // Zero here shows the worker's post was queued for the main thread rather than delivered
        // on the worker.
        assertEquals(0, listener.heard.size());
        // Idling the main looper runs the queued delivery.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", listener.heard.get(0));

        MaximizePlayerEvent maximize = new MaximizePlayerEvent();
        EventBus.getDefault().post(maximize);
        // A String matches neither subscriber method, so the count stays at 2 below.
        EventBus.getDefault().post("no subscriber takes a String");
        assertEquals(2, listener.heard.size());
        assertEquals(maximize, listener.heard.get(1));

        EventBus.getInstance().unregister(listener);
        // After unregistering, the listener no longer hears posts, and the count stays at 2.
        EventBus.getDefault().post(new MaximizePlayerEvent());
        assertEquals(2, listener.heard.size());
    }

    /**
     * MusicVideoPlayerFragment registers twice and unregisters once.
     */
    @Test
    public void registeringTwiceDeliversOnceAndOneUnregisterEndsIt() {
        EventBus.getInstance().register(listener);
        EventBus.getInstance().register(listener);
        EventBus.getInstance().post(new MaximizePlayerEvent());
        // The listener hears the event once, not twice, even though it was registered twice.
        assertEquals(1, listener.heard.size());

        EventBus.getInstance().unregister(listener);
        EventBus.getInstance().post(new MaximizePlayerEvent());
        assertEquals(1, listener.heard.size());
    }
}
