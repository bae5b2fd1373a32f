/*
 * Runs the football layout's main screen under Robolectric against the replacement backend,
 * selecting BongDaLayout1 through a system property that is set before the activity is built and
 * cleared after. A navigation spinner picks a category whose genres are listed below a banner row.
 * A genre title opens that genre's video grid, and a second tab plays the server's live item. Any
 * played video shows up as an OpenVideoPlayerEvent in played, collected through the event bus. The
 * helpers reach the listed fragments through the page-0 host's current child.
 */
package orion.app.ui.appbongda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ads.mediation.EventBus;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.Subscribe;
import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;
import orion.app.ui.appbongda.view.bannerItem.ContentPagerItemView;
import orion.app.ui.appbongda.view.gridItem.ContentGridItemView;
import orion.app.ui.common.GridViewSquareItem;
import orion.lib.core.ContainerFragment;
import orion.lib.core.widget.SlidingTabLayout;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * The football section of the football layout, against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BongdaFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Filled by onVideo, and never cleared within a test.
     */
    private final List<OpenVideoPlayerEvent> played = new ArrayList<OpenVideoPlayerEvent>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BongdaFragment main;

    @Subscribe
    public void onVideo(OpenVideoPlayerEvent event) {
        played.add(event);
    }

    @Before
    public void setUp() {
        // The layout is chosen when the activity starts, so this must come before buildActivity.
        System.setProperty("orion.layoutId", "BongDaLayout1");
        EventBus.getInstance().register(this);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        // The football fragment is the current child of the container fragment the activity is
        // showing.
        main = (BongdaFragment) ((ContainerFragment) activity.getCurrentFragment()).getCurrentChild();
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        controller.pause().stop().destroy();
        System.clearProperty("orion.layoutId");
    }

    private static void settle() {
        // Moves the looper clock 1.1 seconds, past work that is posted up to a second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private BongdaMainFragment category() {
        // Page 0's host shows either the genre list or a genre's grid, whichever is its current
        // child.
        return (BongdaMainFragment) ((BongdaHostFragment) main.createAdapter().getPage(0)).getCurrentChild();
    }

    private ListView genreList() {
        return (ListView) category().getView().findViewById(R.id.ListViewFragment_ListView);
    }

    private List<String> genreTitles() {
        List<String> titles = new ArrayList<String>();
        ListView list = genreList();
        // Starting at the header count skips header rows, so the titles cover genre items only.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            titles.add(((GenreEntry) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private View genreRow(int index) {
        ListView list = genreList();
        // Builds a fresh row view at index plus the header count; index 0 is the first genre,
        // which is the banner row in Sport.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private void pickCategory(int position, String firstGenre) {
        activity.navSpinner.setSelection(position);
        // Waiting for the expected first title keeps the test from accepting the previous
        // category's list that is still shown.
        BackendRule.await(() -> genreTitles().size() > 0 && genreTitles().get(0).equals(firstGenre));
    }

    private void showTab(int position) {
        ((SlidingTabLayout) main.getView().findViewById(R.id.sliding_tabs)).getSlidingTabStrip().getChildAt(position).performClick();
        settle(); // the pager scrolls to the page
    }

    private static boolean showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Matches any showing dialog whose standard message view holds exactly this text.
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickingACategoryListsItsGenresWithTheBannerRow() {
        // The spinner replaces the title and starts on its first category, the movies.
        assertEquals(View.VISIBLE, activity.navSpinner.getVisibility());
        assertEquals(View.GONE, activity.titleView.getVisibility());
        BackendRule.await(() -> genreTitles().equals(Arrays.asList("Action movies")));

        // Position 4 in the spinner is the Sport category.
        pickCategory(4, "Highlights"); // Sport
        assertEquals(Arrays.asList("Highlights", "V-League"), genreTitles());
        ViewGroup banner = (ViewGroup) genreRow(0);
        assertTrue(banner instanceof ContentPagerItemView);
        // The banner row's pager holds one page.
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        View genre = genreRow(1);
        assertTrue(genre instanceof ContentGridItemView);
        assertEquals("V-League", ((TextView) genre.findViewById(R.id.GenreItem_Title)).getText().toString());
        // The first tile in the V-League row's video strip.
        GridViewSquareItem tile = (GridViewSquareItem) ((ViewGroup) genre.findViewById(R.id.GenreItem_VideoRow)).getChildAt(0);
        assertEquals("Goals of the week", tile.title.getText().toString());

        // A video of the row plays.
        tile.performClick();
        assertEquals("v2", played.get(0).videoId);

        // Another category picked while one loads: only the last one is listed.
        synchronized (backend.server) { // holds the server's answers
            activity.navSpinner.setSelection(0); // Movie
            settle();
            activity.navSpinner.setSelection(4);
            settle();
        }
        long answered = System.currentTimeMillis() + 1000; // both answers are in by then
        // Waits both past the second and for at least two titles, so a stale single-title Movie
        // list cannot satisfy it.
        BackendRule.await(() -> System.currentTimeMillis() > answered && genreTitles().size() >= 2);
        assertEquals(Arrays.asList("Highlights", "V-League"), genreTitles());
    }

    private GridView openGenre(int row) {
        // Tapping the genre title swaps page 0's child for a video grid titled after the genre,
        // with the spinner hidden.
        genreRow(row).findViewById(R.id.GenreItem_Title).performClick();
        settle();
        BongdaVideoGridFragment grid = (BongdaVideoGridFragment) ((BongdaHostFragment) main.createAdapter().getPage(0)).getCurrentChild();
        assertEquals("V-League", grid.getTitle());
        assertEquals("V-League", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.navSpinner.getVisibility());
        GridView cells = (GridView) grid.getView().findViewById(R.id.gridView);
        BackendRule.await(() -> cells.getAdapter().getCount() == 2);
        return cells;
    }

    @Test
    public void aGenreOpensItsVideoGridInTheServersOrderAndATapPlays() {
        // Giving v3 order 0 puts it ahead of v2, so the grid must follow the server's order, not
        // the order of rows.
        backend.server.find("musicVideos", "v3").put("order", 0);
        pickCategory(4, "Highlights");
        GridView cells = openGenre(1);
        assertEquals("v3", ((MusicVideoEntry) cells.getAdapter().getItem(0)).id);
        assertEquals("v2", ((MusicVideoEntry) cells.getAdapter().getItem(1)).id);

        // Back shows the category's genres under the spinner again.
        activity.onBackPressed();
        settle();
        assertTrue(((BongdaHostFragment) main.createAdapter().getPage(0)).getCurrentChild() instanceof BongdaMainFragment);
        assertEquals(View.VISIBLE, activity.navSpinner.getVisibility());
        assertEquals(Arrays.asList("Highlights", "V-League"), genreTitles());

        // Item 1 of the reopened grid is v2, and its first link url reaches the player event.
        openGenre(1).performItemClick(null, 1, 1);
        assertEquals(1, played.size());
        assertEquals("v2", played.get(0).videoId);
        assertEquals("https://video.example.com/v2.mp4", played.get(0).videos.get(0).links.get(0).url);
    }

    @Test
    public void theLiveMatchPlaysTheServersLiveItemAndWithNoneTellsSo() {
        Map<String, Object> live = backend.server.find("musicVideos", "v4");
        // With the live row removed, the live tab shows the no-live-match dialog and plays
        // nothing.
        backend.server.rows("musicVideos").remove(live);
        showTab(1);
        BackendRule.await(() -> showing(activity.getString(R.string.no_live_match)));
        assertTrue(played.isEmpty());

        backend.server.rows("musicVideos").add(live);
        // Switching away and back makes the live tab ask the server again, and this time the
        // restored v4 plays as live.
        showTab(0);
        showTab(1);
        BackendRule.await(() -> !played.isEmpty());
        assertEquals("v4", played.get(0).videoId);
        assertTrue(played.get(0).live);
    }
}
