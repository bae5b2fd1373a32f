/*
 * Runs the playlist screens in SimpleFragmentActivity on the app's SQLite database and checks both
 * the list shown and what LibraryDatabase stores. open records each ActivityController in screens
 * so closeScreens can destroy them after the test. startWithNoPlaylists empties the database
 * first, because it persists between tests. Dialogs and action sheets are driven through
 * ShadowDialog's latest dialog: submit fills the text field and presses OK, and pick taps a menu
 * item by title. Lists load off the main thread, so waitForTitles and MainLooper.runUntil pump the
 * looper until the list matches, and idle drains it after clicks.
 */
package ads.mediation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orion.app.R;
import orion.app.testing.MainLooper;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local playlists, through PlaylistsFragment, AddToPlaylistFragment and PlaylistDetailFragment
 * hosted as the app hosts them, on the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistsTest {
    /**
     * Every controller opened during a test, in order, so each can be destroyed afterwards.
     */
    private final List<ActivityController<SimpleFragmentActivity>> screens = new ArrayList<>();

    /** The database outlives each test's application (LibraryDatabase keeps the first one). */
    @Before
    public void startWithNoPlaylists() {
        // Deletes every stored playlist so no state carries over from an earlier test.
        for (PlaylistEntry playlist : LibraryDatabase.getAllPlaylists()) {
            LibraryDatabase.deletePlaylist(playlist);
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<SimpleFragmentActivity> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void playlistsAreCreatedRenamedAndDeletedAndADuplicateNameIsRefused() throws Exception {
        SimpleFragmentActivity screen = open(PlaylistsFragment.class, new Bundle());
        ListView list = listOf(screen);
        // Expecting no titles means only the create row is shown.
        waitForTitles(list);

        create(list, "Rock");
        create(list, "Jazz");
        // Rock was created before Jazz but is listed after it, so the list is in name order, not
        // creation order.
        waitForTitles(list, "Jazz", "Rock");
        // A row that showed another playlist's picture shows the placeholder for one with none.
        View row = list.getAdapter().getView(1, null, list);
        ImageView thumbnail = row.findViewById(R.id.ListItem_ThumbnailImageView);
        Drawable previous = new ColorDrawable();
        thumbnail.setImageDrawable(previous);
        // Reusing the row for Rock, which has no picture, must replace the drawable set just
        // above.
        list.getAdapter().getView(2, row, list);
        assertNotSame(previous, thumbnail.getDrawable());

        // Position 0 is the create row; typing a name that already exists leaves OK disabled.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.Commons_TextField)).setText("Rock");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.dismiss();

        // Position 2 is Rock. Renamed to Blues, it moves ahead of Jazz in name order.
        rowButton(list, 2).performClick();
        pick(getString(R.string.PlaylistFragment_Rename));
        submit("Blues");
        waitForTitles(list, "Blues", "Jazz");

        // Position 2 now holds Jazz, so Jazz is deleted and only Blues remains.
        rowButton(list, 2).performClick();
        pick(getString(R.string.Delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the deletion that the confirm button queued on the main looper.
        idle();
        assertEquals(Arrays.asList("Blues"), titles(list));
        assertEquals(1, LibraryDatabase.getAllPlaylists().size());
    }

    @Test
    public void aSongAddedFromAddToPlaylistIsListedPlayedAndRemoved() throws Exception {
        // Created straight in the database before the screen opens.
        LibraryDatabase.createPlaylist("Jazz");
        SimpleFragmentActivity playlists = open(PlaylistsFragment.class, new Bundle());
        final ListView list = listOf(playlists);
        waitForTitles(list, "Jazz");

        Bundle extras = new Bundle();
        // The song to add is passed under "baseEntry".
        extras.putParcelable("baseEntry", song());
        SimpleFragmentActivity picker = open(AddToPlaylistFragment.class, extras);
        ListView pickList = listOf(picker);
        waitForTitles(pickList, "Jazz");
        // Position 1 is Jazz, past the leading row that titles skips; the editing menu item then
        // confirms the pick and finishes the picker.
        pickList.performItemClick(null, 1, 1);
        shadowOf(picker).clickMenuItem(R.id.PlaylistItem_Editing_menu);
        assertTrue(picker.isFinishing());
        // The open playlists list reloads on the picker's ReloadPlaylistEvent.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2 && ((PlaylistEntry) list.getAdapter().getItem(1)).numberOfItems == 1);
        assertEquals(1, ((PlaylistEntry) list.getAdapter().getItem(1)).numberOfItems);
        // Tapping Jazz starts its detail as another SimpleFragmentActivity.
        list.performItemClick(null, 1, 1);
        SimpleFragmentActivity detail = open(shadowOf(playlists).getNextStartedActivity());
        final ListView songs = listOf(detail);
        // Waits for two rows: the added song at position 1 after one leading row.
        MainLooper.runUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 2);
        SongEntry listed = (SongEntry) songs.getAdapter().getItem(1);
        assertEquals("So What", listed.title);

        final List<OpenMusicPlayerEvent> played = new ArrayList<>();
        // An anonymous subscriber that catches OpenMusicPlayerEvent for the length of one click.
        Object player = new Object() {
            @Subscribe
            public void onOpen(OpenMusicPlayerEvent event) {
                played.add(event);
            }
        };
        EventBus.getInstance().register(player);
        songs.performItemClick(null, 1, 0);
        // The event has already been delivered, since the assertion below reads it after
        // unregistering; unregistering keeps this subscriber from hearing later posts.
        EventBus.getInstance().unregister(player);
        assertEquals("So What", ((SongEntry) played.get(0).songs.get(0)).title);

        // The row's more button opens the action sheet that pick reads.
        rowButton(songs, 1).performClick();
        pick(getString(R.string.add_to_playlist));
        Intent another = shadowOf(detail).getNextStartedActivity();
        // The intent hosts AddToPlaylistFragment with the same song as its baseEntry.
        assertEquals(AddToPlaylistFragment.class, another.getSerializableExtra("frmtClzz"));
        assertEquals("So What", ((SongEntry) another.getParcelableExtra("baseEntry")).title);

        rowButton(songs, 1).performClick();
        pick(getString(R.string.Commons_Remove));
        // The second pick confirms in a sheet that the first pick opened.
        pick(getString(R.string.Delete));
        // Only the leading row is left.
        assertEquals(1, songs.getAdapter().getCount());
        PlaylistEntry jazz = LibraryDatabase.findPlaylist("Jazz");
        assertTrue(LibraryDatabase.getPlaylistSongs(jazz).isEmpty());
        // numberOfItems is read back from the database, so it shows the stored count after the
        // removal.
        assertEquals(0, jazz.numberOfItems);
    }

    @Test
    public void aDeviceVideoFromTheVideoPanelsMenuGoesIntoALocalPlaylist() throws Exception {
        LibraryDatabase.createPlaylist("Jazz");
        MusicVideoEntry video = new MusicVideoEntry();
        // localId and localPath describe a file on the device; no stream URL is set.
        video.localId = 7;
        video.localPath = "/sdcard/Movies/clip.mp4";
        SimpleFragmentActivity playlists = open(PlaylistsFragment.class, new Bundle());
        // "Add to playlist" in the video panel's more menu, as the main screen opens it.
        new AddToPlaylistRequest(playlists, video).open();
        SimpleFragmentActivity picker = open(shadowOf(playlists).getNextStartedActivity());
        waitForTitles(listOf(picker), "Jazz");
        listOf(picker).performItemClick(null, 1, 1);
        shadowOf(picker).clickMenuItem(R.id.PlaylistItem_Editing_menu);
        // The stored entry's filePath is the video's local path.
        assertEquals(video.localPath, LibraryDatabase.getPlaylistSongs(LibraryDatabase.findPlaylist("Jazz")).get(0).filePath);
    }

    @Test
    public void editModeDeletesAPlaylistWithItsSongsAndEndsWithTheLastOne() throws Exception {
        LibraryDatabase.createPlaylist("Jazz");
        PlaylistEntry jazz = LibraryDatabase.findPlaylist("Jazz");
        // Jazz holds one song, so the delete below also has to remove it.
        LibraryDatabase.addSongToPlaylist(jazz, song());
        SimpleFragmentActivity screen = open(PlaylistsFragment.class, new Bundle());
        ListView list = listOf(screen);
        waitForTitles(list, "Jazz");
        // Edit mode is on once the item reads "Done".
        shadowOf(screen).clickMenuItem(R.id.PlaylistItem_Editing_menu);
        MenuItem edit = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.PlaylistItem_Editing_menu);
        assertEquals(getString(R.string.Done), edit.getTitle().toString());

        // In edit mode the row button asks to delete the playlist; OK confirms it.
        rowButton(list, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new ArrayList<String>(), titles(list));
        assertTrue(LibraryDatabase.getPlaylistSongs(jazz).isEmpty());
        // With no playlists left, the item goes back to "Edit" and is disabled.
        assertEquals(getString(R.string.Edit), edit.getTitle().toString());
        assertFalse(edit.isEnabled());
    }

    @Test
    public void aPlaylistBelowTheListAdOpensItself() throws Exception {
        // Ten playlists, P00 to P09, so the sponsored row falls after the ninth of them.
        String[] names = new String[10];
        for (int i = 0; i < names.length; i++) {
            names[i] = "P0" + i;
            LibraryDatabase.createPlaylist(names[i]);
        }
        // These are set only while the screen opens; the finally block clears them even if open
        // throws, so they do not leak into other tests.
        System.setProperty("orion.nativeAdEnabled", "true");
        System.setProperty("orion.nativeAdvertiser", "1");
        SimpleFragmentActivity screen;
        try {
            screen = open(PlaylistsFragment.class, new Bundle());
        } finally {
            System.clearProperty("orion.nativeAdEnabled");
            System.clearProperty("orion.nativeAdvertiser");
        }
        ListView list = listOf(screen);
        waitForTitles(list, names);
        // Rows: create, P00..P08, the sponsored row, P09.
        list.performItemClick(null, 11, 11);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("P09", ((PlaylistEntry) opened.getParcelableExtra("playlist")).title);
    }

    private static SongEntry song() {
        SongEntry song = new SongEntry();
        song.title = "So What";
        song.artist = "Miles Davis";
        song.streamUrl = "http://127.0.0.1/so-what.mp3";
        return song;
    }

    private SimpleFragmentActivity open(Class<?> fragment, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtras(extras);
        // "frmtClzz" is put after the extras, so it wins over any extra with that key.
        intent.putExtra("frmtClzz", fragment);
        return open(intent);
    }

    private SimpleFragmentActivity open(Intent intent) {
        ActivityController<SimpleFragmentActivity> screen = Robolectric.buildActivity(SimpleFragmentActivity.class, intent);
        // Recorded before setup, so a screen whose setup throws is still destroyed after the test.
        screens.add(screen);
        return screen.setup().get();
    }

    private static ListView listOf(SimpleFragmentActivity screen) {
        // Each screen hosted here shows its list under the ListViewFragment list id.
        return (ListView) screen.findViewById(R.id.ListViewFragment_ListView);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void create(ListView list, String name) {
        list.performItemClick(null, 0, 0);
        submit(name);
    }

    /** Types the text in the shown edit dialog and presses OK. */
    private static void submit(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.Commons_TextField)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View rowButton(ListView list, int position) {
        // The list's own adapter builds the row, as the ListView does when it lays it out.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.ListItem_MoreImageView);
    }

    /** Taps the item with this title in the shown action sheet. */
    private static void pick(String title) {
        // The latest dialog is the sheet that the last click opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView items = findList(sheet.getWindow().getDecorView());
        Adapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only MenuItem entries are compared; any other adapter item is skipped.
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                // The item's own id is passed, so a handler that goes by id sees the right one.
                items.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test with the title that was not found.
        throw new AssertionError("No " + title + " in the sheet");
    }

    /**
     * Depth-first search that returns the first AbsListView under view, or null if there is none.
     */
    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The playlists the list shows, its create row and ad rows left out. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the create row; null items are ad rows and are skipped too.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                titles.add(((PlaylistEntry) item).title);
            }
        }
        return titles;
    }

    /** Waits for the list to show the create row and these playlists, loaded off the main thread. */
    private static void waitForTitles(final ListView list, final String... expected) throws Exception {
        // The count check makes sure the adapter already holds at least the create row; the
        // assertion after it repeats the comparison so a mismatch is reported clearly.
        MainLooper.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && titles(list).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles(list));
    }

    private static void idle() {
        // Runs every task queued on the main looper, including deliveries that clicks have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
