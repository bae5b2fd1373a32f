package orion.app.testing;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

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
}
