/*
 * Runs AppIntroActivity against BackendRule's server and checks the guest sign-in started by the
 * intro's start button. The guest account is the users row whose username equals the device's
 * vendor id, found by guest(). The first test follows registration, login and the move to
 * MainActivity, then a repeat login through LoginManager that must reuse the account; the second
 * makes login and registration fail and checks that the intro stays open showing the server's
 * status.
 */
package orion.app.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.AppSettings;
import ads.mediation.LoginManager;
import ads.mediation.UserSession;
import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class AppIntroActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Scans the backend's users table for the device's row; null means no account was registered
     * for this device yet.
     */
    private Map<String, Object> guest() {
        for (Map<String, Object> user : backend.server.rows("users")) {
            if (AppSettings.getInstance().getVendorId().equals(user.get("username"))) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void startRegistersTheMissingGuestThenLogsInAndOpensTheMainScreen() {
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        activity.findViewById(R.id.intro_start_button).performClick();

        // The activity finishes only after login succeeds and MainActivity is started, so this
        // waits out the whole network exchange.
        BackendRule.await(activity::isFinishing);
        Map<String, Object> guest = guest();
        assertNotNull(guest);
        assertEquals(guest.get("username") + "@loopback.device.com", guest.get("email"));
        assertNotEquals(guest.get("username"), guest.get("password"));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(guest.get("id"), UserSession.getInstance().getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A later start with the account there logs in without registering again.
        int users = backend.server.rows("users").size();
        // Logging out leaves the backend account in place, so the init below must find and log
        // into it; the unchanged user count shows nothing was registered a second time.
        UserSession.getInstance().logout();
        boolean[] done = new boolean[2];
        // done[0] marks that the callback ran and done[1] keeps its success flag; an array lets
        // the lambda write both.
        LoginManager.getInstance().init((ok, th) -> { done[0] = true; done[1] = ok; });
        BackendRule.await(() -> done[0]);
        assertTrue(done[1]);
        assertEquals(users, backend.server.rows("users").size());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedLoginStaysOnTheIntroWithTheServersAnswer() {
        // The device's account name is taken by someone with another password: login gets 401,
        // register 409, and the last login's 401 reaches the screen.
        backend.server.find("users", "u3").put("username", AppSettings.getInstance().getVendorId());
        AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        Button start = activity.findViewById(R.id.intro_start_button);
        start.performClick();

        // The start button is enabled again once the attempt ends, which is the point where the
        // error text has been written.
        BackendRule.await(start::isEnabled);
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        String text = ((TextView) activity.findViewById(R.id.intro_status_text)).getText().toString();
        assertTrue(text, text.contains("401"));
    }
}
