/*
 * Checks that the network monitor turns repeated connectivity broadcasts into listener calls only
 * when the connected state changes. The test registers a listener that records each call. It then
 * sets the shadow connectivity manager to no network and later to Wi-Fi, broadcasting after each
 * setting. It expects exactly one call per change.
 */
package ads.mediation;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * orion.app.Application has started the monitor; MainActivity adds its listener.
     */
    @Test
    public void connectivityBroadcastCallsListenersOnChange() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        final List<String> heard = new ArrayList<>();
        NetworkMonitor.init(app).addListener(new NetworkMonitor.Listener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        });

        // Two broadcasts go out while offline, yet the expected list holds one disconnected entry,
        // so the second, unchanged one must not notify.
        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast(app);
        broadcast(app);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(app);

        assertEquals(Arrays.asList("disconnected", "connected"), heard);
    }

    /**
     * Runs the main looper to idle after sending, so the receiver has handled the broadcast before
     * the caller goes on.
     */
    private static void broadcast(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
