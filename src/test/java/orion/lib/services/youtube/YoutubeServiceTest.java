/*
 * Calls YoutubeService.INSTANCE against the stub catalog servers for search, most-popular,
 * playlist and video-detail requests and checks the parsed YoutubeLinkItem lists. The shared
 * callback stores either the items with their next-page token, or the error. await idles the main
 * looper until one of those is set. Each test makes one request, so nothing is reset between
 * calls.
 */
package orion.lib.services.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.YoutubeLinkItem;
import orion.app.testing.MainLooper;
import orion.stubs.CatalogServers;

@RunWith(RobolectricTestRunner.class)
public class YoutubeServiceTest {

    private CatalogServers servers;
    private List<YoutubeLinkItem> items;
    private String nextPageToken;
    private Throwable error;

    /**
     * With no import, this ResultCallback is the youtube package's own type, whose onResult also
     * takes the page token.
     */
    private final ResultCallback<YoutubeLinkItem> callback = new ResultCallback<YoutubeLinkItem>() {
        @Override
        public void onResult(List<YoutubeLinkItem> loaded, String token) {
            items = loaded;
            nextPageToken = token;
        }

        @Override
        public void onError(Throwable t) {
            error = t;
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
        // It waits on either field so that the error test also ends. With items alone, that test
        // would never see its condition met.
        MainLooper.idleUntil(() -> items != null || error != null);
    }

    @Test
    public void searchFindsTheVideoOfAChartEntry() throws Exception {
        // The query has the form of a chart video title, song then artist. The null asks for the
        // first page.
        YoutubeService.INSTANCE.searchVideos("Glass Summer - Mira Solenne", null, callback);
        await();

        assertEquals(1, items.size());
        YoutubeLinkItem video = items.get(0);
        assertEquals("mRaGlsSmr03", video.videoId);
        assertEquals("Mira Solenne - Glass Summer (Official Music Video)", video.title);
        assertEquals("Mira Solenne", video.channelTitle);
        assertTrue(video.thumbnailUrl.endsWith("/image/mRaGlsSmr03-high.png"));
        // A null token means the stub reported no further page.
        assertNull(nextPageToken);
    }

    @Test
    public void popularVideosOfACategoryInTheUs() throws Exception {
        // "17" is passed as the category id, and null again asks for the first page.
        YoutubeService.INSTANCE.loadMostPopularVideos("17", null, callback);
        await();

        assertEquals(2, items.size());
        assertEquals("fCHgLghts10", items.get(0).videoId);
        assertEquals("Harbour City FC vs Riverside United - Highlights", items.get(0).title);
        assertEquals(581, items.get(0).duration);
    }

    @Test
    public void playlistVideosComeWithTheirDetailsInPlaylistOrder() throws Exception {
        // Besides order, this checks that playlist items carry titles and durations, not just ids.
        YoutubeService.INSTANCE.loadPlaylistVideos("PLorionTopHits", null, callback);
        await();

        assertEquals(6, items.size());
        assertEquals("mRaGlsSmr03", items.get(0).videoId);
        assertEquals("lNHaMuaHa07", items.get(1).videoId);
        assertEquals("Lan Ha - Mua Ha (Official MV)", items.get(1).title);
        assertEquals(234, items.get(1).duration);
        assertNull(nextPageToken);
    }

    @Test
    public void detailsOfVideosByIds() throws Exception {
        // Several ids go in one comma-joined string, and the items come back in that same order.
        YoutubeService.INSTANCE.loadVideoDetails("pLnTrnHrb01,nBStNgtDr05", callback);
        await();

        assertEquals(2, items.size());
        assertEquals("The Paper Lanterns - Harbour Lights (Official Video)", items.get(0).title);
        assertEquals(216, items.get(0).duration);
        assertEquals(305, items.get(1).duration);
        assertTrue(items.get(1).thumbnailUrl.endsWith("/image/nBStNgtDr05-high.png"));
    }

    @Test
    public void anUnknownPlaylistReachesOnError() throws Exception {
        YoutubeService.INSTANCE.loadPlaylistVideos("PLnoSuchList", null, callback);
        await();

        // On error, onResult is never called, so items stays null. The error's text carries the
        // 404 status from the stub.
        assertNull(items);
        assertTrue(error.toString(), error.toString().contains("404"));
    }
}
