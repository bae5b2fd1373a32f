/*
 * Robolectric tests of OnlineMainFragment against stub catalog servers from CatalogServers, with
 * the default locale set to vi-VN so the country charts can be checked. The test object registers
 * itself on the EventBus, so its @Subscribe methods record the player events in played, and
 * onDownload passes download requests on to DownloadHelper. showTab picks a pager position, and
 * current then polls the main looper until that tab's page lists items. items and titles read the
 * ListView and skip null rows. tap and pickInRowMenu map a title back to a ListView position and
 * click it. stopServers undoes the registration, the locale and the servers.
 */
package orion.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.afollestad.materialdialogs.MaterialDialog;

import ads.mediation.AlbumDetailFragment;
import ads.mediation.BaseEntry;
import ads.mediation.ArtistAlbumsFragment;
import ads.mediation.ArtistAlbumsListFragment;
import ads.mediation.ArtistAlbumsListTabFragment;
import ads.mediation.ArtistAlbumsTabFragment;
import ads.mediation.CategorySongsFragment;
import ads.mediation.DownloadEvent;
import ads.mediation.DownloadHelper;
import ads.mediation.EventBus;
import ads.mediation.OpenMusicPlayerEvent;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.SearchFragment;
import ads.mediation.SongDetailFragment;
import ads.mediation.Subscribe;
import ads.mediation.TopVideosFragment;
import ads.mediation.TopVideosListFragment;
import orion.app.R;
import orion.app.testing.MainLooper;
import orion.lib.core.BaseFragment;
import orion.lib.core.ContainerFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.model.Category;
import orion.stubs.CatalogServers;

@RunWith(RobolectricTestRunner.class)
public class OnlineMainFragmentTest {

    /**
     * Started fresh in openMainScreen and stopped in stopServers, so no test sees another test's
     * server state.
     */
    private CatalogServers servers;
    private SimpleFragmentActivity activity;
    private OnlineMainFragment main;
    /**
     * Filled in event order by onMusic and onVideo, so get(0) is the first playback a test asked
     * for and get(1) is the second.
     */
    private final List<Object> played = new ArrayList<Object>();
    /**
     * Captured when the test instance is built, before openMainScreen changes the default, so
     * stopServers can restore it for later tests in the same JVM.
     */
    private final Locale locale = Locale.getDefault();

    @Subscribe
    public void onMusic(OpenMusicPlayerEvent event) {
        played.add(event);
    }

    @Subscribe
    public void onVideo(OpenVideoPlayerEvent event) {
        played.add(event);
    }

    @Before
    public void openMainScreen() throws Exception {
        servers = CatalogServers.start();
        // The device is in Vietnam.
        Locale.setDefault(new Locale("vi", "VN"));
        // Registered before the activity is built, so any event posted during setup or afterwards
        // reaches the @Subscribe methods of this instance.
        EventBus.getInstance().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, OnlineMainFragment.class);
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist when the tests read them.
        activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        main = (OnlineMainFragment) activity.getCurrentFragment();
    }

    @After
    public void stopServers() {
        // The locale is restored after unregistering, so nothing else runs under vi-VN.
        EventBus.getInstance().unregister(this);
        Locale.setDefault(locale);
        servers.stop();
    }

    /** Goes to the tab and waits for the page it shows to list items. */
    private BaseFragment showTab(int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // The page comes from tabAdapter, not from the ViewPager, and goes through current so that
        // a host is unwrapped to its child.
        return current(main.tabAdapter.getPage(position));
    }

    /** The page a tab's host shows now, once its list has items. */
    private BaseFragment current(BaseFragment tab) throws Exception {
        BaseFragment page = tab;
        // Up to 100 rounds; each advances the main looper by 100 ms and then sleeps 20 ms of real
        // time so responses from the stub servers can arrive. That allows about 2 s of real
        // waiting before the test fails.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The child is read again each round because a host can swap it after a load or a
            // toggle.
            page = tab instanceof ContainerFragment ? ((ContainerFragment) tab).getCurrentChild() : tab;
            // getView() is null until the fragment has a view; a page that correctly lists nothing
            // would still fail here.
            if (page != null && page.getView() != null && items(page).size() > 0) {
                return page;
            }
            Thread.sleep(20);
        }
        // The message names the last page seen, which can be null.
        throw new AssertionError(page + " lists nothing");
    }

    private static ListView list(BaseFragment page) {
        return (ListView) page.getView().findViewById(R.id.ListViewFragment_ListView);
    }

    /** The list's entries, headers and ad rows left out. */
    private static List<Object> items(BaseFragment page) {
        // Indices into the returned list are not ListView positions, because null rows are
        // dropped; position() maps a title back to a real row.
        ListView list = list(page);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                items.add(list.getItemAtPosition(i));
            }
        }
        return items;
    }

    private static String title(Object entry) {
        // Category rows use name and every other row is cast to BaseEntry for title; any other
        // type throws ClassCastException.
        return entry instanceof Category ? ((Category) entry).name : ((BaseEntry) entry).title;
    }

    private static List<String> titles(BaseFragment page) {
        List<String> titles = new ArrayList<String>();
        for (Object item : items(page)) {
            titles.add(title(item));
        }
        return titles;
    }

    /** The list position of the row showing the title. */
    private static int position(BaseFragment page, String title) {
        ListView list = list(page);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null && title.equals(title(list.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    private static void tap(BaseFragment page, String title) {
        int position = position(page, title);
        // With a null view and the adapter's id, performItemClick calls the list's item click
        // listener directly at the real ListView position, headers and ad rows included.
        list(page).performItemClick(null, position, list(page).getItemIdAtPosition(position));
    }

    private static void tapToggle(BaseFragment page) {
        // Takes the first view with this id in the page, which is the toggle in its header row.
        page.getView().findViewById(R.id.ListItem_ToggleImageView).performClick();
    }

    /** Taps the row's more button, then the option in its menu. */
    private void pickInRowMenu(BaseFragment page, String title, int option) {
        ListView list = list(page);
        // The row is built afresh by the adapter's getView with no convertView instead of being
        // taken from the screen, so its more button must get its listener inside getView.
        list.getAdapter().getView(position(page, title), null, list).findViewById(R.id.ListItem_MoreImageView).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's options are the first AbsListView found depth-first in the dialog's view
        // tree.
        AbsListView options = find(menu.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < options.getCount(); i++) {
            TextView label = find(options.getAdapter().getView(i, null, options), TextView.class);
            // Each option's label is the first TextView in its row view. Every option that matches
            // is clicked, because the loop does not stop at the first match.
            if (label != null && label.getText().toString().equals(activity.getString(option))) {
                options.performItemClick(null, i, options.getItemIdAtPosition(i));
            }
        }
    }

    /**
     * Depth-first and pre-order: returns the view itself if it has the type, otherwise the first
     * match among its descendants, or null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsItsFiveTabs() {
        String[] titles = {"Songs", "Albums", "Genres", "Video", "Search"};
        // The first child of sliding_tabs is the strip, which holds one view per tab; the titles
        // below are checked through the adapter instead.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], main.tabAdapter.getPageTitle(i));
        }
        assertTrue(main.tabAdapter.getPage(0) instanceof CategorySongsFragment);
        assertTrue(main.tabAdapter.getPage(4) instanceof SearchFragment);
    }

    @Test
    public void albumsTabShowsTheTopAlbumsOfTheDeviceCountryInListAndGrid() throws Exception {
        // The Albums tab first shows the list form of the top albums.
        BaseFragment page = showTab(1);
        assertTrue(page instanceof ArtistAlbumsListTabFragment);
        List<String> albums = titles(page);
        // "Mua Ha" sells in Vietnam alone.
        assertEquals("Mua Ha", albums.get(0));

        tapToggle(page);
        // After the toggle, tab 1's host holds the grid, which must list the same albums in the
        // same order.
        BaseFragment grid = current(main.tabAdapter.getPage(1));
        assertTrue(grid instanceof ArtistAlbumsTabFragment);
        assertEquals(albums, titles(grid));

        tap(grid, "Mua Ha");
        // Tapping an album opens its detail in the same tab: the album's row comes first, then its
        // tracks.
        assertEquals("[Mua Ha, Mua Ha, Song Xanh]", titles(current(main.tabAdapter.getPage(1))).toString());
    }

    @Test
    public void topAlbumsOnTheirOwnAreTitledAlbums() {
        // Each screen is opened on its own as the activity's only fragment, and the activity title
        // is checked.
        for (Class<?> screen : new Class<?>[] {ArtistAlbumsListFragment.class, ArtistAlbumsFragment.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
            intent.putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, screen);
            assertEquals("Albums", Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get().getTitle().toString());
        }
    }

    @Test
    public void selectArtistShowsTheArtistsAlbumsInGridAndList() throws Exception {
        // Waits until the Genres tab lists items before selectArtist replaces what it shows.
        showTab(2);
        ArtistEntry artist = new ArtistEntry();
        artist.title = "The Paper Lanterns";
        // Only the artist's title is set; the albums are then loaded for that name into tab 2's
        // host as a grid.
        main.selectArtist(artist);
        BaseFragment grid = current(main.tabAdapter.getPage(2));
        assertTrue(grid instanceof ArtistAlbumsTabFragment);
        // Its albums, not the compilation.
        assertEquals("[Harbour Lights, Tidewater]", titles(grid).toString());

        tapToggle(grid);
        BaseFragment list = current(main.tabAdapter.getPage(2));
        assertTrue(list instanceof ArtistAlbumsListTabFragment);
        assertEquals("[Harbour Lights, Tidewater]", titles(list).toString());
    }

    @Test
    public void tappingAnAlbumListsItsTracksAndTappingATrackPlaysIt() throws Exception {
        tap(showTab(1), "Glass Summer");
        BaseFragment album = current(main.tabAdapter.getPage(1));
        assertTrue(album instanceof AlbumDetailFragment);
        // The album's row, then its tracks.
        assertEquals("[Glass Summer, Glass Summer, Paper Hearts, Golden Hour]", titles(album).toString());

        tap(album, "Paper Hearts");
        BaseFragment song = current(main.tabAdapter.getPage(1));
        assertTrue(song instanceof SongDetailFragment);
        tap(song, "Paper Hearts (Acoustic)");
        // Read straight after the tap, so the music event must be posted during the click itself.
        OpenMusicPlayerEvent event = (OpenMusicPlayerEvent) played.get(0);
        // The event holds the queue and the index of the tapped song, and that song carries its
        // soundCloudId.
        assertEquals("401004", ((SongEntry) event.songs.get(event.startIndex)).soundCloudId);
    }

    @Test
    public void videoTabPlaysATappedEntryAndSearchesSimilar() throws Exception {
        BaseFragment chart = showTab(3);
        assertTrue(chart instanceof TopVideosListFragment);
        assertEquals("Mua Ha - Lan Ha", titles(chart).get(0));

        tap(chart, "Glass Summer - Mira Solenne");
        OpenVideoPlayerEvent event = (OpenVideoPlayerEvent) played.get(0);
        // The player gets the whole chart in list order, without the null rows, and startIndex
        // points at the tapped entry.
        assertEquals(items(chart), event.videos);
        assertEquals("Glass Summer - Mira Solenne", event.videos.get(event.startIndex).title);

        // The Similar option switches the pager to the Search tab and searches there, which yields
        // a single result.
        pickInRowMenu(chart, "Glass Summer - Mira Solenne", R.string.similar);
        BaseFragment search = current(main.tabAdapter.getPage(4));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("[Glass Summer]", titles(search).toString());
    }

    /** As the main screen hands a download on (MainActivity.addToDownloadEvent). */
    @Subscribe
    public void onDownload(DownloadEvent event) {
        // DownloadHelper needs an activity to show its dialogs; the download test sets one before
        // it picks the option.
        DownloadHelper.INSTANCE.handleDownloadRequest(event);
    }

    @Test
    public void aChartVideosDownloadClosesTheLoadingDialogAndOffersEachQualityOnce() throws Exception {
        DownloadHelper.INSTANCE.setActivity(activity);
        pickInRowMenu(showTab(3), "Glass Summer - Mira Solenne", R.string.download_dialog_download);
        // Checked right after the pick: every dialog shown so far, the loading dialog included, is
        // already closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // Found on YouTube by its title: MP4 720p and 360p, WebM 360p; no video-only stream.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // Three list rows, one for each distinct format and quality.
        assertEquals(3, ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void aGenreListsItsSongs() throws Exception {
        // The genre row is found by its localized string resource, not by a fixed text.
        tap(showTab(2), activity.getString(R.string.pop));
        BaseFragment genre = current(main.tabAdapter.getPage(2));
        assertTrue(genre instanceof CategorySongsFragment);
        assertEquals("[Glass Summer, Paper Hearts (Acoustic)]", titles(genre).toString());

        tap(genre, "Paper Hearts (Acoustic)");
        OpenMusicPlayerEvent event = (OpenMusicPlayerEvent) played.get(0);
        assertEquals(items(genre), event.songs);
        // The whole genre list is the queue, and startIndex 1 is its second entry, the tapped one.
        assertEquals(1, event.startIndex);
    }

    @Test
    public void aTapPastTheAdRowPlaysTheTappedEntry() throws Exception {
        // An ad row stands after the tenth entry of a list.
        BaseFragment songs = showTab(0);
        // tracks leaves the ad row out, so index 11 is the twelfth entry, which lies past the ad;
        // tap looks it up by title and clicks its shifted ListView position.
        List<Object> tracks = items(songs);
        tap(songs, title(tracks.get(11)));
        OpenMusicPlayerEvent song = (OpenMusicPlayerEvent) played.get(0);
        assertEquals(tracks.get(11), song.songs.get(song.startIndex));

        // The video chart's list is toggled to the grid form in tab 3.
        tapToggle(showTab(3));
        BaseFragment grid = current(main.tabAdapter.getPage(3));
        assertTrue(grid instanceof TopVideosFragment);
        List<Object> videos = items(grid);
        tap(grid, title(videos.get(11)));
        // The second recorded event, since the song played first in this test.
        OpenVideoPlayerEvent video = (OpenVideoPlayerEvent) played.get(1);
        assertEquals(videos.get(11), video.videos.get(video.startIndex));
    }
}
