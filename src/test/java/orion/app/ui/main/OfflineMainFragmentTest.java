/*
 * Robolectric tests of OfflineMainFragment. Each test seeds a fake MediaStore with two songs, each
 * on its own album and by its own artist, plus one video, then opens the fragment through
 * DeviceLibraryTest. The tests check the tab titles, the header count on each device page, the
 * reload after a deletion and the grid/list toggles. setUp must call settle() after opening so
 * that every pager page exists before page() reads it. page() unwraps ContainerFragment hosts, so
 * each assertion sees the child the tab shows at that moment.
 */
package orion.app.ui.main;

import static ads.mediation.DeviceLibraryTest.addSong;
import static ads.mediation.DeviceLibraryTest.addVideo;
import static ads.mediation.DeviceLibraryTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.AlbumsFragment;
import ads.mediation.AlbumsListFragment;
import ads.mediation.DeviceLibraryTest;
import ads.mediation.GenreSongsFragment;
import ads.mediation.MusicVideoFragment;
import ads.mediation.MusicVideoListFragment;
import orion.app.R;
import orion.lib.core.ContainerFragment;

/**
 * The offline main screen: its five device tabs, reloaded when the MediaStore changes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMainFragmentTest {

    private FragmentActivity activity;
    private OfflineMainFragment main;

    @Before
    public void setUp() {
        // The MediaStore is set up first, then filled, then the fragment is opened, so the first
        // load already sees all three entries.
        DeviceLibraryTest.setUpMediaStore();
        addSong("A song", "Artist 1", 1, "Album 1", 11, "/sdcard/Music/a.mp3");
        addSong("B song", "Artist 2", 2, "Album 2", 12, "/sdcard/Music/b.mp3");
        addVideo("Video A", "/sdcard/Movies/a.mp4");
        activity = DeviceLibraryTest.open(OfflineMainFragment.class);
        // DeviceLibraryTest.open puts the fragment in R.id.container; the cast fails if some other
        // fragment sits there.
        main = (OfflineMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Every page is built once the pager keeps them all.
        DeviceLibraryTest.settle();
    }

    @After
    public void tearDown() {
        DeviceLibraryTest.closeAll();
    }

    /**
     * tabAdapter.getPage returns the same host for the tab's whole life, so resolving its current
     * child on every call is what lets a test see a page that a toggle has swapped in.
     */
    private Fragment page(int position) {
        Fragment page = main.tabAdapter.getPage(position);
        return page instanceof ContainerFragment ? ((ContainerFragment) page).getCurrentChild() : page;
    }

    /**
     * The artists page is checked through its ListView row count rather than a header text; the
     * two seeded artists give 2 before the deletion.
     */
    private int artistCount() {
        return ((ListView) page(2).getView().findViewById(R.id.ListViewFragment_ListView)).getAdapter().getCount();
    }

    @Test
    public void showsFiveTabsAndReloadsThemOnAMediaChange() {
        ViewGroup tabs = ((orion.lib.core.widget.SlidingTabLayout) main.getView().findViewById(R.id.sliding_tabs))
                .getSlidingTabStrip();
        String[] titles = {"Songs", "Albums", "Artists", "Video", "Search"};
        // The tab count comes from the SlidingTabLayout strip's children, which must be one per
        // title.
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.mainTextView)).getText().toString());
        }
        // Page 0 is cast to GenreSongsFragment because the deletion below goes through its item
        // menu.
        GenreSongsFragment songs = (GenreSongsFragment) page(0);
        assertEquals("2 songs", header(songs));
        assertEquals("2 albums", header(page(1)));
        assertEquals(2, artistCount());
        assertEquals("1 video", header(page(3)));

        // A song deleted on the songs tab: the other device tabs reload.
        songs.onItemMenuClick(songs.getSongs().get(0), 0);
        // Two picks of the first option, each in the sheet shown at that moment; settle() then
        // lets the MediaStore change reach the other tabs before they are read.
        DeviceLibraryTest.pickInSheet(0);
        DeviceLibraryTest.pickInSheet(0);
        DeviceLibraryTest.settle();
        // Removing one of two songs that each have their own album and artist drops both the album
        // and artist counts from 2 to 1.
        assertEquals("1 album", header(page(1)));
        assertEquals(1, artistCount());
    }

    @Test
    public void togglesSwapTheAlbumAndVideoPagesInPlace() {
        ((android.support.v4.view.ViewPager) main.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The toggle is looked up in the page's header row through header(page, id).
        header(page(1), R.id.ListItem_ToggleImageView).performClick();
        DeviceLibraryTest.settle();
        assertTrue(page(1) instanceof AlbumsFragment);
        assertEquals("2 albums", header(page(1)));
        // Back leaves the grid in its tab.
        activity.onBackPressed();
        DeviceLibraryTest.settle();
        // page(1) still resolves to the grid, so the swap did not leave an entry for back to pop.
        assertTrue(page(1) instanceof AlbumsFragment);
        header(page(1), R.id.ListItem_ToggleImageView).performClick();
        DeviceLibraryTest.settle();
        assertTrue(page(1) instanceof AlbumsListFragment);

        // The video tab is toggled without making it the pager's current item, since all pages
        // were built in setUp.
        header(page(3), R.id.ListItem_ToggleImageView).performClick();
        DeviceLibraryTest.settle();
        assertTrue(page(3) instanceof MusicVideoFragment);
        assertEquals("1 video", header(page(3)));
        header(page(3), R.id.ListItem_ToggleImageView).performClick();
        DeviceLibraryTest.settle();
        assertTrue(page(3) instanceof MusicVideoListFragment);
    }
}
