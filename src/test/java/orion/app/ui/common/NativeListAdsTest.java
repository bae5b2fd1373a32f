/*
 * Drives the playlists list of BaseListFragment inside a SimpleFragmentActivity under Robolectric
 * and checks how list ads are placed among its rows. openPlaylists seeds twelve playlists, starts
 * the activity, and runs the main looper until the fragment's adapter has at least thirteen rows;
 * every test starts from that state. The tests compare ListView positions, which count headers and
 * inserted ad rows, with positions in the fragment's own adapter, which holds only items. tearDown
 * clears the advertiser property and destroys the activity so one test's setup does not carry into
 * the next.
 */
package orion.app.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ads.mediation.LibraryDatabase;
import ads.mediation.PlaylistsFragment;
import orion.app.R;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.core.SimpleFragmentActivity;

/** The native list-ad path of BaseListFragment, on the local playlists list. */
@RunWith(RobolectricTestRunner.class)
public class NativeListAdsTest {
    /**
     * Kept so tearDown can destroy the activity; it stays null if openPlaylists failed before
     * building one, which the null check in tearDown allows for.
     */
    private ActivityController<SimpleFragmentActivity> controller;

    @After
    public void tearDown() {
        // Cleared even in tests that never set it, so a later test sees the default advertiser.
        System.clearProperty("orion.nativeAdvertiser");
        if (controller != null) controller.destroy();
    }

    /** Opens the playlists screen as the app does and waits for its rows (12 playlists or more, and the create row). */
    private BaseListFragment openPlaylists() throws InterruptedException {
        // Twelve playlists plus the create row give the thirteen adapter rows the loop below waits
        // for; playlists already in the database only add to that count.
        for (int i = 0; i < 12; i++) LibraryDatabase.createPlaylist("Playlist " + i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, PlaylistsFragment.class);
        controller = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup();
        BaseListFragment fragment = (BaseListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Rows load in the background, so each pass sleeps briefly and then runs 1.1 seconds of
        // main-looper time; after 100 passes it gives up and the assertion below reports a load
        // that never finished.
        for (int i = 0; i < 100 && fragment.adapter.getCount() < 13; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        }
        assertTrue(fragment.adapter.getCount() >= 13);
        return fragment;
    }

    @Test
    public void aSponsoredAdSitsAtTheTenthRowAndTheRowsAfterItKeepTheirItems() throws Exception {
        BaseListFragment fragment = openPlaylists();
        ListView list = fragment.listView;
        // One ad at the tenth row and one more for each further ten rows, using integer division:
        // with 13 rows, (13 - 10) / 10 + 1 = 1 ad, so the list shows 14 rows between its headers
        // and footers.
        int rows = fragment.adapter.getCount(), ads = (rows - 10) / 10 + 1;
        assertEquals(rows + ads, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        // Position first + 10 is the eleventh row after the headers, the one after ten playlist
        // rows, where the ad belongs.
        ViewGroup ad = (ViewGroup) list.getAdapter().getView(first + 10, null, list);
        assertTrue(ad instanceof com.google.android.gms.ads.AdView);
        // The ad's label is set by a posted task, so the looper must run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
        // List row 11 shows adapter item 10, so getItemAt shifts positions past the ad back by
        // one.
        assertSame(fragment.adapter.getItem(10), fragment.getItemAt(11));
        assertSame(fragment.adapter.getItem(rows - 1), list.getItemAtPosition(first + rows + ads - 1));

        // A tap on the last row opens that row's playlist.
        int last = first + rows + ads - 1;
        // The clicked position counts the ad row, so opening the right playlist shows that the
        // click handler also skips the ad when mapping to an item.
        list.performItemClick(list.getChildAt(0), last, list.getItemIdAtPosition(last));
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(((PlaylistEntry) fragment.adapter.getItem(rows - 1)).title,
                ((PlaylistEntry) opened.getParcelableExtra("playlist")).title);
    }

    @Test
    public void aRecreatedListShowsTheAdsAgainSoItsRowsKeepTheirItems() throws Exception {
        BaseListFragment fragment = openPlaylists();
        android.support.v4.app.FragmentManager fm = controller.get().getSupportFragmentManager();
        // Detaching and reattaching rebuilds the fragment's views; the check below then requires
        // that the rebuilt list places its ads again, so the last row still maps to the same item.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        ListView list = fragment.listView;
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        assertSame(list.getItemAtPosition(last), fragment.getListItem(last));
    }

    @Test
    public void avocarrotWrapsTheListWithoutPlacingAds() throws Exception {
        System.setProperty("orion.nativeAdvertiser", "2");
        BaseListFragment fragment = openPlaylists();
        assertTrue(fragment.avocarrotAdapter != null);
        assertEquals(fragment.adapter.getCount(), fragment.avocarrotAdapter.getCount());
        assertSame(fragment.adapter.getItem(12), fragment.getItemAt(12));
    }
}
