/*
 * Runs the search screen inside a SimpleFragmentActivity against stub catalog servers and a fake
 * device media provider. Each test opens the screen online or offline and types queries through
 * search. That helper idles and waits so background results can post back, then reads the song
 * titles listed. Tests check these titles, a song row's menu, and the play event that this class
 * receives as an EventBus subscriber. Before each test the servers, the provider and the
 * subscription are set up; afterwards the subscription and servers are stopped.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;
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

import orion.app.R;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.song.model.SongEntry;
import orion.stubs.CatalogServers;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** The device's songs, as the MediaStore gives them. */
    public static class DeviceSongs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Glass Summer", "Mira Solenne", 2, "Glass Summer", 3, 201500, "/music/glass.mp3"});
            cursor.addRow(new Object[]{4, "Night Drive", "Northbound Static", 5, "Night Signals", 6, 305200, "/music/night.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CatalogServers servers;
    private SimpleFragmentActivity activity;
    /**
     * The last play event received while registered; the final test compares its song at
     * startIndex with the tapped row.
     */
    private OpenMusicPlayerEvent played;

    @Subscribe
    public void onPlay(OpenMusicPlayerEvent event) {
        played = event;
    }

    @Before
    public void startServers() throws Exception {
        servers = CatalogServers.start();
        // Registered under the media authority so queries on MediaStore URIs reach DeviceSongs.
        Robolectric.buildContentProvider(DeviceSongs.class).create("media");
        // Registering makes onPlay receive play events during the test.
        EventBus.getInstance().register(this);
    }

    @After
    public void stopServers() {
        EventBus.getInstance().unregister(this);
        servers.stop();
    }

    /**
     * The online extra picks between the catalog and the device's songs; idling afterwards lets
     * the first results load.
     */
    private void open(boolean online) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, SearchFragment.class);
        intent.putExtra("online", online);
        activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Forty rounds of 100 ms of looper time plus 20 ms of real sleep, so background threads can
     * post back and their results run; about 0.8 s of real time in all.
     */
    private static void idle() throws InterruptedException {
        for (int wait = 0; wait < 40; wait++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Types the text a letter at a time, as a person does, and gives the titles listed then. */
    private List<String> search(String text) throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.searchEditText);
        // Sets each prefix in turn, so "glass" gives g, gl, gla, glas, glass; for empty text the
        // loop runs once with i = 0 and clears the field.
        for (int i = text.isEmpty() ? 0 : 1; i <= text.length(); i++) {
            field.setText(text.substring(0, i));
        }
        List<String> titles = new ArrayList<String>();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.ListViewFragment_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Only SongEntry items are counted, since the list also holds other rows such as the
            // ad row.
            if (list.getItemAtPosition(i) instanceof SongEntry) {
                titles.add(((SongEntry) list.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }

    @Test
    public void findsOnlineSongsByTitle() throws Exception {
        open(true);
        assertEquals("[Night Drive]", search("Night Drive").toString());
    }

    @Test
    public void findsDeviceSongsByTitle() throws Exception {
        open(false);
        assertEquals("[Glass Summer]", search("glass").toString());

        // Its more button opens the Songs tab's menu.
        ListView list = (ListView) activity.findViewById(R.id.ListViewFragment_ListView);
        // The adapter position equal to the header count builds the first song row, as header
        // views sit at the front of the list.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ListItem_MoreImageView).performClick();
        BottomSheet menu = (BottomSheet) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Delete), menu.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void anEmptySearchFieldListsEverySongOfTheSource() throws Exception {
        open(false);
        search("glass");
        // After a filtered search, clearing the field lists both device songs again.
        assertEquals("[Glass Summer, Night Drive]", search("").toString());
        open(true);
        // Online, an empty query gives 12 songs from the stub catalog.
        assertEquals(12, search("").size());

        // The last song, past the list's ad row, plays.
        ListView list = (ListView) activity.findViewById(R.id.ListViewFragment_ListView);
        // The last position is a song row, and the play event must start on that same item.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertEquals(list.getItemAtPosition(list.getCount() - 1), played.songs.get(played.startIndex));
    }
}
