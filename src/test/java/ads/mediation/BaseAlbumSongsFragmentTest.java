/*
 * Checks that an album screen opened with "playAfterLoad" loads its tracks over HTTP, lists them,
 * and then posts one OpenMusicPlayerEvent holding only the song results. startITunes starts a
 * local HttpServer that answers /lookup with TRACKS. It points the orion.itunesApiUrl system
 * property at that server and registers the test on the EventBus, and stopITunes undoes these
 * steps in reverse. The test opens AlbumDetailFragment in SimpleFragmentActivity and pumps the
 * main looper until an event is heard. It then checks the title, the visible rows and the songs in
 * the event.
 */
package ads.mediation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

import orion.app.R;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.song.model.SongEntry;

/** An album opened from a push ("playAfterLoad") in its own screen, its tracks from iTunes. */
@RunWith(RobolectricTestRunner.class)
public class BaseAlbumSongsFragmentTest {

    /**
     * The lookup reply has three results: one collection entry and two songs, and the second song
     * has no trackTimeMillis. The test expects the collection name among the rows, but only the
     * two song entries in the player event.
     */
    private static final String TRACKS = "{\"resultCount\":3,\"results\":["
            + "{\"wrapperType\":\"collection\",\"collectionId\":7,\"collectionName\":\"Blue\"},"
            + "{\"kind\":\"song\",\"trackId\":71,\"trackName\":\"First Song\",\"artistName\":\"Ann\",\"trackTimeMillis\":215900},"
            + "{\"kind\":\"song\",\"trackId\":72,\"trackName\":\"Second Song\",\"artistName\":\"Ann\"}]}";

    private HttpServer iTunes;
    /**
     * Events heard on the bus, in arrival order; the wait loop in the test stops as soon as this
     * is non-empty.
     */
    private final List<OpenMusicPlayerEvent> opened = new ArrayList<>();

    /**
     * Called by the EventBus for each OpenMusicPlayerEvent posted while the test is registered,
     * from startITunes until stopITunes.
     */
    @Subscribe
    public void openMusicPlayer(OpenMusicPlayerEvent event) {
        opened.add(event);
    }

    @Before
    public void startITunes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() for the property; backlog 0 takes the system default.
        iTunes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        iTunes.createContext("/lookup", exchange -> {
            byte[] body = TRACKS.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body length is sent up front, so the reply carries a fixed Content-Length; close
            // then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        iTunes.start();
        // Set before any screen is built, so the load the screen starts goes to this server's
        // port.
        System.setProperty("orion.itunesApiUrl", "http://127.0.0.1:" + iTunes.getAddress().getPort());
        EventBus.getInstance().register(this);
    }

    @After
    public void stopITunes() {
        // Reverse order of startITunes; stop(0) shuts the server down without waiting for
        // exchanges still in progress.
        EventBus.getInstance().unregister(this);
        System.clearProperty("orion.itunesApiUrl");
        iTunes.stop(0);
    }

    @Test
    public void showsTheTracksAndPlaysOnlyTheSongs() throws Exception {
        AlbumEntry album = new AlbumEntry();
        album.id = "7";
        album.title = "Blue";
        // The album id "7" matches the collectionId in TRACKS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class)
                .putExtra("frmtClzz", AlbumDetailFragment.class)
                .putExtra("mAlbum", album)
                .putExtra("playAfterLoad", true);
        SimpleFragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();

        // idleFor moves the paused looper's clock by one second to run delayed tasks. The HTTP
        // reply comes on another thread, so the loop sleeps in real time and idles the looper
        // every 20 ms, for up to 10 s. If no event comes, the loop just ends and the size check
        // below fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (long end = System.currentTimeMillis() + 10000; opened.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }

        assertEquals("Blue", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.ListViewFragment_ListView);
        List<String> rows = new ArrayList<>();
        // Only the rows laid out as child views are read, and views without a TextView title are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.ListItem_Title);
            if (title instanceof TextView) {
                rows.add(((TextView) title).getText().toString());
            }
        }
        // The list of rows is the failure message, so a failing run shows what was on screen.
        assertTrue(rows.toString(), rows.contains("Blue") && rows.contains("First Song") && rows.contains("Second Song"));

        // One event with two songs in TRACKS order: the collection entry is left out of the songs
        // that are played.
        assertEquals(1, opened.size());
        List<?> songs = opened.get(0).songs;
        assertEquals(2, songs.size());
        assertEquals("First Song", ((SongEntry) songs.get(0)).title);
        assertEquals("Second Song", ((SongEntry) songs.get(1)).title);
    }
}
