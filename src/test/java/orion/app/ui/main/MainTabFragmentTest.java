/*
 * Starts MainActivity with layout MainTabLayout0 against BackendRule's server and checks the home
 * tabs of MainTabFragment: their titles, the rows each page loads, and the unread-notification
 * badge. Pages load asynchronously, so checks go through BackendRule.await with conditions rebuilt
 * on every poll instead of fixed waits. The static helpers tabs, rows, settle and
 * signInWithAnUnreadNotification are public so other tests can use them. The test also registers
 * itself on the EventBus to count unread-count events, which lets it wait until a requested count
 * has come back.
 */
package orion.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.EventBus;
import ads.mediation.LoginManager;
import ads.mediation.Subscribe;
import ads.mediation.UserNotificationCountEvent;
import ads.mediation.UserSession;
import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;
import orion.lib.core.ContainerFragment;
import orion.lib.core.widget.SlidingTabLayout;

/**
 * The home tabs of the default layout against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Set by start() and read by tab and page, so both need start() to have run.
     */
    private MainTabFragment main;
    /**
     * Raised by onCount for each count event while the test is registered on the bus.
     */
    private int countsReceived;

    @After
    public void tearDown() {
        // Both are cleared so a later test gets the default layout and full access.
        System.clearProperty("orion.layoutId");
        System.clearProperty("orion.limitedAccess");
    }

    /** Starts the app with the default layout, whose main screen is MainTabFragment. */
    private void start() {
        System.setProperty("orion.layoutId", "MainTabLayout0");
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Past the pages' delayed first loads.
        settle();
        settle();
        // The container fragment holds the main screen as its current child, which with this
        // layout is MainTabFragment.
        main = (MainTabFragment) ((ContainerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getCurrentChild();
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The titles of a tab strip's tabs. */
    public static List<String> tabs(Fragment host) {
        // Each tab is one child of the strip, and its title is the mainTextView inside that child.
        ViewGroup strip = ((SlidingTabLayout) host.getView().findViewById(R.id.sliding_tabs)).getSlidingTabStrip();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.mainTextView)).getText().toString());
        }
        return titles;
    }

    /** Signs in as a guest, who has the one unread notification. */
    public static void signInWithAnUnreadNotification(BackendRule backend) {
        boolean[] loggedIn = {false};
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        BackendRule.await(() -> loggedIn[0]);
        // Gives the first notification row to the signed-in user, so that user's unread
        // notifications include that row.
        backend.server.rows("userNotifications").get(0).put("userId", UserSession.getInstance().getUserId());
    }

    private ViewGroup tab(int position) {
        return (ViewGroup) ((SlidingTabLayout) main.getView().findViewById(R.id.sliding_tabs)).getSlidingTabStrip().getChildAt(position);
    }

    private Fragment page(int position) {
        Fragment page = main.tabAdapter.getPage(position);
        // Pages wrapped in a ContainerFragment are unwrapped to the fragment that actually shows
        // the list.
        return page instanceof ContainerFragment ? ((ContainerFragment) page).getCurrentChild() : page;
    }

    /** The titles of a page's rows, as its list shows them. */
    public static List<String> rows(Fragment page) {
        // Pages use one of two list ids; the menu list is tried when the usual one is absent.
        ListView list = (ListView) page.getView().findViewById(R.id.ListViewFragment_ListView);
        if (list == null) {
            list = (ListView) page.getView().findViewById(R.id.MenuFragment_ListView);
        }
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        // Skips header and footer rows, which the list's adapter counts alongside the items.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh with no recycled view, so it shows the current item's text.
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.ListItem_Title);
            // Row layouts put the title under one of three ids, tried in turn.
            if (title == null) {
                title = (TextView) row.findViewById(R.id.MoreItem_Title);
            }
            if (title == null) {
                title = (TextView) row.findViewById(R.id.MemberItem_Title);
            }
            if (title != null) { // a header row of its own layout aside
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private void awaitRows(int position, String... titles) {
        // page(position) is looked up again on each poll because the page and its view may not
        // exist yet; the check holds only when the titles match exactly and in order.
        BackendRule.await(() -> page(position) != null && page(position).getView() != null && rows(page(position)).equals(Arrays.asList(titles)));
    }

    @Test
    public void showsFiveTabsEachListingTheServersRowsAndTheUnreadCount() {
        signInWithAnUnreadNotification(backend);
        start();

        assertEquals(Arrays.asList("Feeds", "Artists", "Notifications", "Football clubs", "More"), tabs(main));
        awaitRows(0, "See you in Hanoi!", "Welcome to the fan group", "Listening to River Song");
        awaitRows(1, "Mai Linh", "The Night Owls", "Saigon Strings");
        awaitRows(2, "Mai Linh posted");
        awaitRows(3, "Mai Linh fans");
        awaitRows(4, "Playlists", "Event", "Photos", "Share", "Downloads");

        // The badge becomes visible once the unread count has arrived from the server.
        BackendRule.await(() -> tab(2).findViewById(R.id.badgeTextView).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab(2).findViewById(R.id.badgeTextView)).getText().toString());

        // A tap on the Notifications tab clears the count; a tap on any tab asks for a new one.
        EventBus.getInstance().register(this);
        // Registered just before this tap so that onCount counts the count request the tap
        // triggers.
        tab(2).performClick();
        // The badge hides at once on the tap, before any server reply.
        assertEquals(View.GONE, tab(2).findViewById(R.id.badgeTextView).getVisibility());
        List<Map<String, Object>> unread = backend.server.rows("userNotifications");
        // Past the clear and the count this tap asked for, which may come back in either order.
        BackendRule.await(() -> Boolean.TRUE.equals(unread.get(0).get("read")) && countsReceived > 0);
        // Unregistered before the table is edited, so later count events no longer change
        // countsReceived.
        EventBus.getInstance().unregister(this);
        // Edits the table while holding the server object's lock, keeping the change apart from
        // any server code synchronized on the same object.
        synchronized (backend.server) {
            for (int i = 0; i < 2; i++) {
                // Two copies of the first row with read set back to false give the same user two
                // unread notifications, so the next count is 2.
                Map<String, Object> row = new HashMap<String, Object>(unread.get(0));
                row.put("read", false);
                unread.add(row);
            }
        }
        // A tap on another tab requests a fresh count, which should now read 2.
        tab(0).performClick();
        BackendRule.await(() -> "2".equals(((TextView) tab(2).findViewById(R.id.badgeTextView)).getText().toString()));
    }

    /** Counts the unread counts the app hands on. */
    @Subscribe
    public void onCount(UserNotificationCountEvent event) {
        // Only the number of events matters, so the event's own count is not read.
        countsReceived++;
    }

    @Test
    public void limitedAccessShowsTimelinesAndAlbums() {
        // Limited access replaces the first two tabs with Timelines and Albums.
        System.setProperty("orion.limitedAccess", "true");
        start();
        assertEquals(Arrays.asList("Timelines", "Albums", "Notifications", "Football clubs", "More"), tabs(main));
        // The albums load once their tab is shown.
        tab(1).performClick();
        // The looper runs after the tap so the albums page, loaded once its tab is shown, can
        // start loading.
        settle();
        awaitRows(1, "River Songs", "After Dark");
    }
}
