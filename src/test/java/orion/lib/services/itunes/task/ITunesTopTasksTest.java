/*
 * Runs each iTunes chart task, and the bundled country task, against the stub catalog servers and
 * checks the entries each one parses. Every test hands its task to run. That helper starts the
 * task through AsyncRunner and idles the main looper until the shared callback has stored the
 * finished task. It then casts the task back to its own type so the test can read its result list.
 * The servers start before every test and stop after it.
 */
package orion.lib.services.itunes.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.mediation.AsyncRunner;
import ads.mediation.ResultCallback;
import common.util.kit.app.work.app.tool.impl.data.core.CountryEntry;
import orion.app.testing.MainLooper;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;
import orion.stubs.CatalogServers;

@RunWith(RobolectricTestRunner.class)
public class ITunesTopTasksTest {

    private CatalogServers servers;
    /**
     * Stays null until the callback fires, which is the condition run waits on. JUnit builds a new
     * instance for each test, so the field starts at null every time without a reset.
     */
    private Object finished;

    /**
     * The callback is typed to Object so one instance serves every task type. Each test passes it
     * through a raw ResultCallback cast to fit that task's constructor.
     */
    private final ResultCallback<Object> callback = new ResultCallback<Object>() {
        @Override
        public void onResult(Object task) {
            finished = task;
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

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T run(android.os.AsyncTask<Void, ?, ?> task) throws Exception {
        AsyncRunner.execute((android.os.AsyncTask) task, new Void[0]);
        MainLooper.idleUntil(() -> finished != null);
        return (T) finished;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void topAlbumsOfACountryAreItsStoresChartWithExplicitAlbums() throws Exception {
        // "us" is the country code, and the expected values are what the stub server holds for
        // that chart.
        ITunesTop100AlbumsTask task = run(new ITunesTop100AlbumsTask("us", (ResultCallback) callback));
        List<AlbumEntry> albums = task.getResult();

        assertEquals(7, albums.size());
        AlbumEntry first = albums.get(0);
        assertEquals("2004", first.id);
        assertEquals("Glass Summer", first.title);
        assertEquals("Mira Solenne", first.artistName);
        assertEquals(3, first.trackCount);
        // URLs are checked only by their ending, so the test does not depend on the stub server's
        // address. The 170 and 55 endings tell artwork and thumbnail apart.
        assertTrue(first.artworkUrl.endsWith("/image/2004-170.png"));
        assertTrue(first.thumbnailUrl.endsWith("/image/2004-55.png"));
        assertTrue(first.link.endsWith("/lookup?id=2004"));
        assertEquals("Concrete Verses", albums.get(1).title);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void topSongsOfAGenreInACountry() throws Exception {
        // The second argument, "14", is the genre id as a string, paired with the country "vn".
        ITunesTop100SongsTask task = run(new ITunesTop100SongsTask("vn", "14", (ResultCallback) callback));
        List<SongEntry> songs = task.getResult();

        assertEquals(5, songs.size());
        SongEntry first = songs.get(0);
        assertEquals("3014", first.id);
        assertEquals("Mua Ha", first.title);
        assertEquals("Lan Ha", first.artist);
        assertEquals("Mua Ha", first.albumName);
        assertTrue(first.artworkUrl.endsWith("/image/2007-170.png"));
        assertEquals("Glass Summer", songs.get(1).title);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void topVideosAreTheSongChartToFindOnYoutube() throws Exception {
        // Video entries are built from the "gb" song chart. Title joins song and artist with " -
        // ", for example "Glass Summer - Mira Solenne". Name and subtitle keep the two parts, and
        // isYoutube marks the entry for lookup on YouTube.
        ITunesTop100VideosTask task = run(new ITunesTop100VideosTask("gb", (ResultCallback) callback));
        List<MusicVideoEntry> videos = task.getResult();

        // 17 songs, less the 2 sold only in "vn" and the 2 explicit ones
        assertEquals(13, videos.size());
        MusicVideoEntry first = videos.get(0);
        assertEquals("3007", first.id);
        assertEquals("Glass Summer - Mira Solenne", first.title);
        assertEquals("Glass Summer", first.name);
        assertEquals("Mira Solenne", first.subtitle);
        assertTrue(first.isYoutube);
        assertTrue(first.smallThumbnailUrl.endsWith("/image/2004-55.png"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aCountryWithoutStoreGivesAnEmptyChart() throws Exception {
        // "zz" has no store on the stub server, yet the task must still finish and deliver an
        // empty list. A null list would throw at isEmpty.
        ITunesTop100AlbumsTask task = run(new ITunesTop100AlbumsTask("zz", (ResultCallback) callback));

        assertTrue(task.getResult().isEmpty());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void topCountriesComeFromTheBundledList() throws Exception {
        // This task needs the application context because its list is read from the app's bundled
        // data, not from the servers.
        ITunesTopCountryTask task = run(new ITunesTopCountryTask(RuntimeEnvironment.getApplication(), (ResultCallback) callback));
        List<CountryEntry> countries = task.getResult();

        assertEquals(14, countries.size());
        assertEquals("Australia", countries.get(0).name);
        assertEquals("au", countries.get(0).code);
        assertEquals("assets://flags/au.png", countries.get(0).imageUrl);
        assertEquals("vn", countries.get(13).code);
    }
}
