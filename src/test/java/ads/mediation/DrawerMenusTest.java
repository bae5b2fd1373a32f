/*
 * Drives MainActivity under Robolectric with different layouts and checks each drawer menu's rows
 * and where a tapped row leads. The layout is chosen through the "orion.layoutId" system property.
 * start builds and settles the activity, compares the drawer's rows, and keeps its ListView in the
 * menu field. tap uses that field, so each tap has to follow a start. It reads the intent the
 * activity launched, builds a SimpleFragmentActivity from it and checks the fragment in that
 * activity's container.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;
import orion.app.ui.main.MainTabFragmentTest;
import orion.lib.core.ContainerFragment;
import orion.lib.core.SimpleFragmentActivity;

/**
 * The drawer menus of the layouts that have one, as MainActivity puts them in its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenusTest {
    /**
     * The rule serves the backend data; the test signs in through it before the first start.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity activity;
    private ListView menu;

    @After
    public void tearDown() {
        // System properties are process-wide, so both are cleared here; otherwise the next test
        // would start with this layout or user flag.
        System.clearProperty("orion.layoutId");
        System.clearProperty("orion.trustedUser");
    }

    /** Starts the app with the layout and checks its drawer menu's rows. */
    private void start(String layout, String... rows) {
        System.setProperty("orion.layoutId", layout);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending work finish so the drawer has its rows before they are compared.
        MainTabFragmentTest.settle();
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(R.id.left_menu_drawer);
        assertEquals(Arrays.asList(rows), MainTabFragmentTest.rows(drawer));
        // Replaced on each start; tap and the unread-count check read whichever drawer was built
        // last.
        menu = (ListView) drawer.getView().findViewById(R.id.MenuFragment_ListView);
    }

    /** Taps a row: the screen it names opens in a SimpleFragmentActivity. */
    private void tap(int row, Class<?> screen) {
        // The view is null and the id is 0, so the click is handled by position alone.
        menu.performItemClick(null, row, 0);
        // Robolectric removes the intent from its queue when it is read, so each tap takes the one
        // launch its own click caused.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SimpleFragmentActivity opened = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        assertTrue(screen.isInstance(opened.getSupportFragmentManager().findFragmentById(R.id.container)));
    }

    @Test
    public void eachDrawerMenuListsItsRowsAndOpensTheTappedScreen() {
        MainTabFragmentTest.signInWithAnUnreadNotification(backend);

        start("MusyAppLayout1", "Songs", "Albums", "Genres", "Video", "Playlists", "Downloads", "Notifications");
        // The main screen's unread count reaches the notifications row.
        BackendRule.await(() -> "1".equals(((TextView) menu.getAdapter().getView(6, null, menu).findViewById(R.id.MoreItem_SubRightTitle)).getText().toString()));
        // Position 2 is "Genres" in the row list just above.
        tap(2, GenresHostFragment.class);

        start("YouTubeDLLayout1", "Video", "Downloads", "Playlists");
        // In this layout position 1 is "Downloads".
        tap(1, SongsRedirectFragment.class);
        // Its main screen: the downloader's three tabs.
        Fragment main = ((ContainerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getCurrentChild();
        // The tabs are read from the child the ContainerFragment currently shows, not from the
        // container itself.
        assertEquals(Arrays.asList("Video", "Search", "Downloads"), MainTabFragmentTest.tabs(main));

        // The device library's menu: a trusted user offline.
        System.setProperty("orion.trustedUser", "true");
        // With no active network the device reads as offline. The property and this setting both
        // have to be in place before start builds the activity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("MusyAppLayout3", "Playlists", "Downloads", "Folders", "Video");
        // Position 2 here is "Folders".
        tap(2, FolderSongsRedirectFragment.class);
    }
}
