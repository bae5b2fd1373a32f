/*
 * Exercises the device library screens (songs, albums, artists, videos and folders) against a
 * MediaStore content provider backed by an in-memory SQLite database. The static helpers add rows,
 * open screens in SimpleFragmentActivity, settle the main looper, pick rows in bottom sheets, read
 * header counts and close screens; DownloadsFragmentTest uses them too. Each test inserts rows
 * through the ContentResolver, opens a screen, and taps rows or header buttons. It then checks the
 * player events the listener collects and the rows left in the provider. The provider must be
 * registered in setUp before any row is added or screen opened.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import orion.app.R;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.song.model.SongEntry;

/**
 * The device library over songs and videos put into the MediaStore's content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest {

    /** The MediaStore's provider ("media") as the app reads it: its audio and video rows in SQLite. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate; it lives only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database with no cursor factory. is_music defaults
            // to 1, so songs added by addSong count as music.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                    + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, duration INTEGER, _data TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        private static String where(Uri uri, String selection) {
            // An item URI such as .../audio/media/5 ends in digits and becomes "_id = 5",
            // replacing any selection; other URIs keep the caller's selection.
            return uri.getLastPathSegment().matches("\\d+") ? "_id = " + uri.getLastPathSegment() : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection and order pass straight through; there is no grouping or having clause.
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI passed in; the first song gives
            // .../audio/media/1. If the insert fails, db.insert returns -1, and that value is
            // appended as is.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // An item URI deletes only that row; the return value is the number of rows removed.
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and always report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Registers the provider under MediaStore.AUTHORITY, so resolver calls with MediaStore URIs
     * reach it. This must run before addSong, addVideo or open.
     */
    public static void setUpMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The loads run at once when started; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Each song gets a fixed duration of 200000 ms; the row goes through the resolver to the
     * provider's audio table.
     */
    public static void addSong(String title, String artist, long artistId, String album, long albumId, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", 200000);
        values.put("_data", path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Each video gets a fixed duration of 60000 ms and lands in the video table.
     */
    public static void addVideo(String title, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("duration", 60000);
        values.put("_data", path);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static int count(Uri uri) {
        // A null projection and selection count every row in the table; try-with-resources closes
        // the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the main looper past the lists' delayed first load. */
    public static void settle() {
        // Each call moves the looper clock on again, so later calls also run tasks posted since
        // the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Static, so the static open helpers can record controllers for any test class. closeAll
     * empties it; a test that skips closeAll leaves its screens open for the tests that follow.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Opens the screen as the menus do: in a SimpleFragmentActivity, the fragment class in "frmtClzz". */
    public static FragmentActivity open(Class<?> fragmentClass) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, fragmentClass));
    }

    /** Taps a row of the offline drawer menu and opens the screen it starts. */
    public static FragmentActivity openFromMenu(int row) {
        // The item click is made with a null view. The intent the menu started is read from its
        // shadow and opened in a new controller, so the menu screen stays open and is recorded for
        // closeAll as well.
        FragmentActivity menu = open(MenuFragment.class);
        ((ListView) menu.findViewById(R.id.MenuFragment_ListView)).performItemClick(null, row, 0);
        return open(shadowOf(menu).getNextStartedActivity());
    }

    private static FragmentActivity open(Intent intent) {
        ActivityController<SimpleFragmentActivity> controller = Robolectric.buildActivity(SimpleFragmentActivity.class, intent);
        // Recorded before setup, so closeAll still reaches this controller even if setup throws.
        opened.add(controller);
        controller.setup();
        // The first load has run before the caller reads any views.
        settle();
        return controller.get();
    }

    /** Destroys the opened screens, so their fragments leave the event bus. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Each screen goes through pause and stop before destroy, the order in which an
            // Activity ends. The list is then cleared, so the next test starts with none.
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Picks the row of the bottom sheet shown last. */
    public static void pickInSheet(int position) {
        // Always the newest dialog. In a delete, the first pick opens the confirmation sheet, and
        // the second pick acts on that new sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView rows = (AbsListView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // The id argument is given the same value as the position; settle then lets the choice's
        // work run.
        rows.performItemClick(null, position, position);
        settle();
    }

    /**
     * Music and video events in arrival order; the tests read them by index.
     */
    private final List<Object> posted = new ArrayList<Object>();
    /**
     * An anonymous subscriber, so the bus sees only these two handlers. It is registered in setUp
     * and unregistered in tearDown.
     */
    private final Object listener = new Object() {
        @Subscribe
        public void onMusic(OpenMusicPlayerEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onVideo(OpenVideoPlayerEvent event) {
            posted.add(event);
        }
    };

    @Before
    public void setUp() {
        // The provider is set up before the listener is registered and before any test body adds
        // rows.
        setUpMediaStore();
        EventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
        // Runs after unregistering, so every screen this test opened is destroyed before the next
        // test.
        closeAll();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> clazz) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Fails when the container holds another class or nothing, since isInstance is false for
        // null.
        assertTrue(clazz.isInstance(fragment));
        return clazz.cast(fragment);
    }

    /** The count in the header row of a device list (the row with the play button). */
    public static String header(Fragment fragment) {
        // Finds the play button and reads the title of its parent row, such as "3 songs".
        View play = fragment.getView().findViewById(R.id.ListItem_PlayImageView);
        return ((TextView) ((View) play.getParent()).findViewById(R.id.ListItem_Title)).getText().toString();
    }

    public static View header(Fragment fragment, int buttonId) {
        // Returns the first view with that id in the fragment's tree; here that is the button in
        // the header row.
        return fragment.getView().findViewById(buttonId);
    }

    private static Fragment child(Fragment host) {
        // The fragment a host shows inside ContainerFragment_Content, such as the list inside
        // AlbumsHostFragment.
        return host.getChildFragmentManager().findFragmentById(R.id.ContainerFragment_Content);
    }

    @Test
    public void songsTabListsPlaysAndDeletesTheDeviceSongs() {
        // Three songs are added out of title order, with two artists and two albums.
        addSong("B song", "Artist 1", 1, "Album 1", 11, "/sdcard/Music/b.mp3");
        addSong("A song", "Artist 1", 1, "Album 1", 11, "/sdcard/Music/a.mp3");
        addSong("C song", "Artist 2", 2, "Album 2", 12, "/sdcard/Music/c.mp3");
        GenreSongsFragment songs = shown(open(GenreSongsFragment.class), GenreSongsFragment.class);
        ListView list = (ListView) songs.getView().findViewById(R.id.ListViewFragment_ListView);
        assertEquals("3 songs", header(songs));

        // The play and shuffle buttons and the row tap each post one event, so three events are
        // expected below, each carrying the fragment's full song list.
        header(songs, R.id.ListItem_PlayImageView).performClick();
        header(songs, R.id.ListItem_ShuffleImageView).performClick();
        assertTrue(orion.lib.musicplayercore.MusicPlayer.getInstance().isShuffle());
        // The test expects list position 2 to open "B song".
        list.performItemClick(null, 2, 0);
        assertEquals(3, posted.size());
        for (Object event : posted) {
            assertEquals(songs.getSongs(), ((OpenMusicPlayerEvent) event).songs);
        }
        // posted.get(1) is the shuffle event, which is expected to start at index 0.
        assertEquals(0, ((OpenMusicPlayerEvent) posted.get(1)).startIndex);
        OpenMusicPlayerEvent tap = (OpenMusicPlayerEvent) posted.get(2);
        assertEquals("B song", ((SongEntry) tap.songs.get(tap.startIndex)).title);
        // The toggle switches rows to the collapsed layout; row 1 is checked by the tag its view
        // holder sets.
        header(songs, R.id.ListItem_ToggleImageView).performClick();
        assertTrue(list.getAdapter().getView(1, null, list).getTag() instanceof SongAdapter.CollapsedSongHolder);

        // Delete the tapped song through its row's menu and the confirmation.
        songs.onItemMenuClick(tap.songs.get(tap.startIndex), 1);
        // The first pick chooses the menu's first item, and the second confirms. One provider row
        // remains deleted, and the screen's list and header follow.
        pickInSheet(0);
        pickInSheet(0);
        assertEquals(2, count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals(2, songs.getSongs().size());
        assertEquals("2 songs", header(songs));
    }

    @Test
    public void albumsAndArtistsListTheDeviceOnesAndPlayTheirSongs() {
        // Album 2 holds "A song" and "C song"; Artist 1 has "B song" and "A song".
        addSong("B song", "Artist 1", 1, "Album 1", 11, "/sdcard/Music/b.mp3");
        addSong("A song", "Artist 1", 1, "Album 2", 12, "/sdcard/Music/a.mp3");
        addSong("C song", "Artist 2", 2, "Album 2", 12, "/sdcard/Music/c.mp3");
        Fragment albums = child(shown(open(AlbumsHostFragment.class), AlbumsHostFragment.class));
        assertTrue(albums instanceof AlbumsListFragment);
        // One header counts the two distinct albums.
        assertEquals("2 albums", header(albums));
        ((ListView) albums.getView().findViewById(R.id.ListViewFragment_ListView)).performItemClick(null, 2, 0);
        // The album's songs load before its event is posted, so the looper runs first; the event
        // holds Album 2's two songs.
        settle();
        assertEquals(2, ((OpenMusicPlayerEvent) posted.get(0)).songs.size());
        assertEquals("Album 2", ((OpenMusicPlayerEvent) posted.get(0)).sourceName);

        LocalArtistsFragment artists = shown(open(LocalArtistsFragment.class), LocalArtistsFragment.class);
        ListView list = (ListView) artists.getView().findViewById(R.id.ListViewFragment_ListView);
        // The two artists, Artist 1 and Artist 2.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Position 0 is expected to be Artist 1, whose songs arrive with "A song" first.
        settle();
        OpenMusicPlayerEvent artist1 = (OpenMusicPlayerEvent) posted.get(1);
        assertEquals("Artist 1", artist1.sourceName);
        assertEquals("A song", ((SongEntry) artist1.songs.get(0)).title);
        assertEquals(2, artist1.songs.size());
    }

    @Test
    public void videosListAndGridPlayAndDeleteTheDeviceVideos() {
        // Two videos are added out of title order.
        addVideo("Video B", "/sdcard/Movies/b.mp4");
        addVideo("Video A", "/sdcard/Movies/a.mp4");
        // The drawer's video screen: the list first, its toggle swaps in the grid.
        Fragment switcher = shown(openFromMenu(3), VideoSwitcherFragment.class);
        MusicVideoListFragment list = (MusicVideoListFragment) child(switcher);
        assertEquals("2 videos", header(list));
        // The play button posts event 0, which starts at index 0.
        header(list, R.id.ListItem_PlayImageView).performClick();
        // Rows: the spacer, the count header, Video A, Video B; the last one plays itself.
        ((ListView) list.getView().findViewById(R.id.ListViewFragment_ListView)).performItemClick(null, 3, 0);
        // Event 1 comes from tapping list position 3, which is "Video B" at index 1 of the videos.
        assertEquals(0, ((OpenVideoPlayerEvent) posted.get(0)).startIndex);
        assertEquals("Video B", ((OpenVideoPlayerEvent) posted.get(1)).videos.get(1).title);
        assertEquals(1, ((OpenVideoPlayerEvent) posted.get(1)).startIndex);

        // The toggle swaps the child for the grid; settle runs the swap and the grid's first load.
        header(list, R.id.ListItem_ToggleImageView).performClick();
        settle();
        MusicVideoFragment grid = (MusicVideoFragment) child(switcher);
        assertEquals("2 videos", header(grid));
        // Shuffle posts event 2, which carries both videos.
        header(grid, R.id.ListItem_ShuffleImageView).performClick();
        assertEquals(2, ((OpenVideoPlayerEvent) posted.get(2)).videos.size());
        ((AbsListView) grid.getView().findViewById(R.id.ListViewFragment_GridView)).performItemClick(null, 1, 0);
        // Grid position 1 is expected to start at index 0, the first video.
        assertEquals(0, ((OpenVideoPlayerEvent) posted.get(3)).startIndex);

        // Menu item 0 on the first video, then two picks: the delete and its confirmation.
        grid.onItemMenuClick(((OpenVideoPlayerEvent) posted.get(3)).videos.get(0), 0);
        pickInSheet(0);
        pickInSheet(0);
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // The header uses the singular form when one video remains.
        assertEquals("1 video", header(grid));
    }

    @Test
    public void folderBrowserListsTheSongsOfAFolder() {
        // Three songs are stored under the external storage root, and "Elsewhere" outside it.
        String root = android.os.Environment.getExternalStorageDirectory().getPath();
        addSong("Rock song", "Artist 1", 1, "Album 1", 11, root + "/Music/Rock/r.mp3");
        addSong("A song", "Artist 1", 1, "Album 1", 11, root + "/Music/a.mp3");
        addSong("Talk", "Artist 2", 2, "Album 2", 12, root + "/Podcasts/t.mp3");
        addSong("Elsewhere", "Artist 2", 2, "Album 2", 12, "/mnt/other/e.mp3");
        // The drawer's "Folders" screen shows the device's folders of songs.
        Fragment host = shown(openFromMenu(2), FolderSongsRedirectFragment.class);
        LocalSongsFragment top = (LocalSongsFragment) child(host);
        ListView list = (ListView) top.getView().findViewById(R.id.ListViewFragment_ListView);
        // The top level lists two folders, as File items, with "Music" first; the song outside the
        // root gives no entry.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Music", ((java.io.File) list.getAdapter().getItem(0)).getName());

        // Tapping "Music" puts a new LocalSongsFragment for that folder in the host.
        list.performItemClick(null, 0, 0);
        settle();
        LocalSongsFragment music = (LocalSongsFragment) child(host);
        list = (ListView) music.getView().findViewById(R.id.ListViewFragment_ListView);
        // Inside Music: the "Rock" subfolder first, then the song stored directly in it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rock", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ListItem_Title)).getText());
        assertEquals("A song", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ListItem_Title)).getText());
        // A song row opens no folder.
        list.performItemClick(null, 1, 0);
        settle();
        // The same fragment instance is still shown, so no folder was opened.
        assertSame(music, child(host));
    }
}
