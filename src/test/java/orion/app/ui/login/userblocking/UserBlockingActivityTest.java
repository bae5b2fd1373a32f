/*
 * Checks UserBlockingActivity, the screen for a blocked account: its logout button ends the
 * session and opens AppIntroActivity, and of the two statuses posted on the EventBus, only
 * ST_JOINED closes it and opens the intro. Both tests run against BackendRule's server.
 */
package orion.app.ui.login.userblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.EventBus;
import ads.mediation.LoginManager;
import ads.mediation.UserSession;
import orion.app.R;
import orion.app.pushnotification.AppStatusInfo;
import orion.app.testing.BackendRule;
import orion.app.ui.intro.AppIntroActivity;

@RunWith(RobolectricTestRunner.class)
public class UserBlockingActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void logoutEndsTheSessionAndOpensTheIntro() {
        boolean[] loggedIn = {false};
        // A logged-in session is needed first so that the logout button has a session to end.
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        BackendRule.await(() -> loggedIn[0]);

        UserBlockingActivity activity = Robolectric.buildActivity(UserBlockingActivity.class).setup().get();
        activity.findViewById(R.id.logout_button).performClick();

        // The session check comes straight after the click with no looper run, so logout must take
        // effect inside the click handler.
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
        assertEquals(AppIntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheJoinedStatusLetsTheUserBackIn() {
        UserBlockingActivity activity = Robolectric.buildActivity(UserBlockingActivity.class).setup().get();
        // isFinishing is read right after each post with no looper run, so the event must be
        // handled during post itself; a blocked status must leave the screen open.
        EventBus.getInstance().post(new AppStatusInfo(AppStatusInfo.ST_BLOCKED_USER, 0, null));
        assertFalse(activity.isFinishing());

        EventBus.getInstance().post(new AppStatusInfo(AppStatusInfo.ST_JOINED, 0, null));
        assertTrue(activity.isFinishing());
        assertEquals(AppIntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
