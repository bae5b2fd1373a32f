/*
 * Tests ITunesService.singleton against the stub catalog servers. The shared callback appends each
 * loaded batch followed by an "end" marker, or keeps the failure. await() idles the main looper
 * until either happens. The expected sizes count the marker: 5 is the album plus three songs plus
 * "end", and 3 is two albums plus "end".
 */
package orion.lib.services.itunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.BaseEntry;
import orion.app.testing.MainLooper;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.song.model.SongEntry;
import orion.stubs.CatalogServers;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class ITunesServiceTest {

    private CatalogServers servers;
    /**
     * The "end" marker added after each batch means even an empty success stops await(), and it
     * makes each count one higher than the number of entries.
     */
    private final List<Object> items = new ArrayList<Object>();
    private Throwable error;

    private final ITunesServiceCallback<Object> callback = new ITunesServiceCallback<Object>() {
        @Override
        public void loadedItems(List<Object> loaded) {
            items.addAll(loaded);
            items.add("end");
        }

        @Override
        public void onFailed(Throwable throwable) {
            error = throwable;
        }
    };

    @Before
    public void startServers() throws Exception {
        servers = CatalogServers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    private void await() throws Exception {
        MainLooper.idleUntil(() -> !items.isEmpty() || error != null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void trackListOfAnAlbumIsTheAlbumThenItsSongs() throws Exception {
        AlbumEntry album = new AlbumEntry();
        album.id = "2001";
        // The callback is typed for Object, so it is cast through the raw type to the element type
        // this method takes; unchecked is suppressed for that.
        ITunesService.singleton.getTrackListForAlbum(album, (ITunesServiceCallback<BaseEntry>) (ITunesServiceCallback) callback);
        await();

        assertEquals(5, items.size());
        // assertSame: the album object passed in heads the result, ahead of its songs.
        assertSame(album, items.get(0));
        SongEntry song = (SongEntry) items.get(1);
        assertEquals("3001", song.id);
        assertEquals("Harbour Lights", song.title);
        assertEquals("The Paper Lanterns", song.artist);
        assertEquals("Harbour Lights", song.albumName);
        assertEquals("2001", song.collectionId);
        assertEquals(1, song.trackNumber);
        assertEquals(215, song.duration);
        // The artwork path is built from the album id, 2001, and the size 100.
        assertTrue(song.artworkUrl.endsWith("/image/2001-100.png"));
        assertEquals("Lighthouse Keeper", ((SongEntry) items.get(3)).title);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void searchingAnArtistGivesItsAlbumsButNotCompilations() throws Exception {
        // A lower-case part of the artist's name is enough to find it.
        ITunesService.singleton.searchArtistsForName("paper lanterns", (ITunesServiceCallback<AlbumEntry>) (ITunesServiceCallback) callback);
        await();

        // Harbour Lights and Tidewater, then "end"; the compilation is not listed.
        assertEquals(3, items.size());
        AlbumEntry album = (AlbumEntry) items.get(0);
        assertEquals("2001", album.id);
        assertEquals("Harbour Lights", album.title);
        assertEquals("The Paper Lanterns", album.artistName);
        assertEquals(3, album.trackCount);
        assertTrue(album.artworkUrl.endsWith("/image/2001-100.png"));
        assertEquals("Tidewater", ((AlbumEntry) items.get(1)).title);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aRejectedLookupReachesOnFailed() throws Exception {
        AlbumEntry album = new AlbumEntry();
        // A non-numeric id, which the stub answers with HTTP 400.
        album.id = "not-an-id";
        ITunesService.singleton.getTrackListForAlbum(album, (ITunesServiceCallback<BaseEntry>) (ITunesServiceCallback) callback);
        await();

        // Only onFailed ran; loadedItems was never called, so not even the marker was added.
        assertTrue(items.isEmpty());
        // The failure arrives as a RetrofitError whose response carries the HTTP status.
        assertEquals(400, ((RetrofitError) error).getResponse().getStatus());
    }
}
