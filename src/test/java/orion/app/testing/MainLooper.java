package orion.app.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for work that ends on the main thread (Retrofit callbacks, AsyncTask.onPostExecute),
 * running the main looper meanwhile.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for the main thread's callback");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Runs the main looper, its clock moving on 100 ms a step (lists load a second after they
     * open), until the condition holds: 200 steps at most.
     */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
