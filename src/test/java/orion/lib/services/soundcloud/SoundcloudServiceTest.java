/*
 * Calls the SoundcloudService singleton against the stub catalog servers and checks searches,
 * genre paging, category listing and category track lists. Each request gets a fresh
 * ITunesServiceCallback that stores the loaded list in items and turns a failure into an
 * AssertionError. await idles the main looper until items is set, returns the list and clears the
 * field. The client id comes from AppSettings before each test and is passed with every request.
 */
package orion.lib.services.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.AppSettings;
import orion.app.testing.MainLooper;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.model.Category;
import orion.stubs.CatalogServers;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudServiceTest {

    private CatalogServers servers;
    /**
     * Shared by the callbacks and await: null means no reply has arrived yet.
     */
    private List<?> items;
    private String clientId;

    @Before
    public void startServers() throws Exception {
        servers = CatalogServers.start();
        clientId = AppSettings.getInstance().getSoundCloudApiKey();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /**
     * onFailed throws instead of storing anything, so a failed request shows up as an error rather
     * than leaving items null.
     */
    private <T> ITunesServiceCallback<T> callback() {
        return new ITunesServiceCallback<T>() {
            @Override
            public void loadedItems(List<T> loaded) {
                items = loaded;
            }

            @Override
            public void onFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> await() throws Exception {
        MainLooper.idleUntil(() -> items != null);
        List<T> loaded = (List<T>) items;
        // Clearing items lets one test await several calls in a row. Without it, the second await
        // would return the previous list at once.
        items = null;
        return loaded;
    }

    @Test
    public void searchingTracksGivesPlayableSongs() throws Exception {
        SoundcloudService.singleton.getTrackListByQuery(10, 0, "all", "Harbour Lights The Paper Lanterns", clientId, callback());
        List<SongEntry> songs = await();

        assertEquals(1, songs.size());
        SongEntry song = songs.get(0);
        assertEquals("401001", song.soundCloudId);
        assertEquals("Harbour Lights", song.title);
        assertEquals("The Paper Lanterns", song.artist);
        assertEquals(215, song.duration);
        assertTrue(song.playable);
        assertTrue(song.artworkUrl.endsWith("/image/sc401001-large.png"));
    }

    @Test
    public void tracksOfAGenrePageByOffset() throws Exception {
        // With 1 and 1 as the first two arguments, a single Pop track comes back, the one checked
        // below.
        SoundcloudService.singleton.getTrackListByGenre(1, 1, "all", "Pop", clientId, callback());
        List<SongEntry> songs = await();

        assertEquals(1, songs.size());
        assertEquals("Paper Hearts (Acoustic)", songs.get(0).title);
    }

    @Test
    public void categoriesAndTheTracksOfOneByItsKey() throws Exception {
        SoundcloudService.singleton.getCategories(clientId, callback());
        List<Category> categories = await();

        assertEquals("Popular Music", categories.get(0).name);
        // Index 4 depends on the order the stub returns categories in. The next call takes the
        // category's own key rather than assuming it equals the name.
        Category dance = categories.get(4);
        assertEquals("Dance & EDM", dance.name);

        SoundcloudService.singleton.getTrackListByCategory(10, 0, dance.key, clientId, callback());
        List<SongEntry> songs = await();
        assertEquals(1, songs.size());
        assertEquals("Festival Drop", songs.get(0).title);
        assertEquals("401010", songs.get(0).soundCloudId);

        // A category none of the tracks has lists nothing.
        SoundcloudService.singleton.getTrackListByCategory(10, 0, "Trap", clientId, callback());
        assertEquals(0, await().size());
    }

    @Test
    public void popularMusicIsEveryTrackMostPlayedFirst() throws Exception {
        SoundcloudService.singleton.getTrackListByCategory(10, 0, "Popular Music", clientId, callback());
        List<SongEntry> songs = await();

        // Ten tracks fill the requested 10, with Glass Summer ahead of Festival Drop.
        assertEquals(10, songs.size());
        assertEquals("Glass Summer", songs.get(0).title);
        assertEquals("Festival Drop", songs.get(1).title);
    }
}
