/*
 * Runs MainActivity against the test backend and a shadowed connectivity manager. The tests check
 * what a start sends and shows: access logs, the dialog each app-flag combination opens, and,
 * after a reconnect, the config fetch and sign-in. setUp clears the per-process network monitor by
 * reflection and leaves the device offline, so each test decides when to connect. A parcel round
 * trip of the access log entry is also checked.
 */
package orion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ads.mediation.AppSettings;
import ads.mediation.NetworkMonitor;
import ads.mediation.UserSession;
import orion.app.testing.BackendRule;
import orion.lib.services.installation.model.AccessLogEntry;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackendTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // The monitor is one per process; this test's application gets its own.
        Field instance = NetworkMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test starts with no active network; connect() switches to Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * True when a dialog is still showing and its standard message view holds the text of the
     * given string resource.
     */
    private static boolean showing(int message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null
                    && text.getText().toString().equals(RuntimeEnvironment.getApplication().getString(message))) {
                return true;
            }
        }
        return false;
    }

    private void connect() {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void anOnlineStartSendsTheAccessLogAndEachFlagOpensItsDialog() {
        connect();
        // The app's record on the test server; the loop edits its flags before each round.
        Map<String, Object> app = backend.server.find("apps", AppSettings.getInstance().getAppId());
        // favorite, explicitContent, downloadable -> the dialog's message
        Object[][] cases = {
                {true, true, false, R.string.download_required_message},
                {false, true, true, R.string.update_required_message},
                {false, true, false, R.string.update_optional_message}};
        MainActivity activity = null;
        for (Object[] flags : cases) {
            app.put("favorite", flags[0]);
            app.put("explicitContent", flags[1]);
            app.put("downloadable", flags[2]);
            // The row count before this round, so the wait needs a new log rather than an earlier
            // one.
            int logs = backend.server.rows("accessLogs").size();
            // The first round starts the activity; later rounds call handleAccessLog on it
            // directly instead of starting another.
            if (activity == null) {
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            } else {
                activity.handleAccessLog(null); // as a start without an entry does
            }
            // Waits for both a new access log row and this round's dialog.
            BackendRule.await(() -> backend.server.rows("accessLogs").size() > logs && showing((Integer) flags[3]));
        }
        // The first log carries the vendor id from AppSettings.
        assertEquals(AppSettings.getInstance().getVendorId(), backend.server.rows("accessLogs").get(0).get("vendorId"));
    }

    /** An entry passed to MainActivity in its intent (ACCESS_LOG) comes back whole. */
    @Test
    public void anAccessLogEntryKeepsItsFieldsThroughAParcel() {
        AccessLogEntry entry = new AccessLogEntry();
        entry.id = "log1";
        entry.userId = "user1";
        entry.timestamp = "2024-05-06T07:08:09Z";
        entry.explicitContent = true;
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        AccessLogEntry back = AccessLogEntry.CREATOR.createFromParcel(parcel);
        assertEquals("log1 user1 2024-05-06T07:08:09Z true", back.id + " " + back.userId + " " + back.timestamp + " " + back.explicitContent);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReconnectFetchesTheConfigAndSignsIn() throws InterruptedException {
        // The config map nested in the app's server record, set before the activity starts so the
        // fetch after the reconnect returns these values.
        Map<String, Object> config = (Map<String, Object>) backend.server.find("apps", AppSettings.getInstance().getAppId()).get("config");
        config.put("maxLimit", 7L);
        config.put("hasProVersion", true);
        // Offline the access log waits for the network; a recreated screen leaves one listener.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();

        connect();
        // The monitor is refreshed after the network is set to Wi-Fi, and this is what starts the
        // work awaited below.
        NetworkMonitor.init(RuntimeEnvironment.getApplication()).refresh();

        // Waits until maxLimit 7 has reached AppSettings, the session is logged in and an access
        // log is on the server.
        BackendRule.await(() -> AppSettings.getInstance().getMaxLimit() == 7 && UserSession.getInstance().isLoggedIn()
                && backend.server.rows("accessLogs").size() > 0);
        Thread.sleep(500); // a second listener's request comes in as soon
        // Exactly one log shows that the recreated activity left a single listener.
        assertEquals(1, backend.server.rows("accessLogs").size());
        // The signed-in user has a row on the server.
        assertTrue(backend.server.find("users", UserSession.getInstance().getUserId()) != null);
        // No config buys the Pro version.
        assertFalse(AppSettings.getInstance().hasProVersion());
    }
}
