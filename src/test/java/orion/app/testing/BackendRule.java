package orion.app.testing;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import ads.mediation.UserSession;
import orion.stubs.BackendServer;

/**
 * Runs the replacement backend (stubs: orion.stubs.BackendServer) on a free loopback port for one
 * test, points orion.baseUrl at it and starts without a session.
 */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        UserSession.getInstance().logout();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper (where the client's callbacks arrive) until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
