/*
 * Exercises likes, view counts, reports, activity logs and the unread notification count against
 * BackendRule's server, then checks the stored data. Before each test, login starts LoginManager
 * and waits for its callback to report success. It then installs a LikeService built on the app's
 * API client as the LikeManager, so like events posted on the bus go through it. The shared
 * callback appends "ok" or the failure to results, which lets a test count finished requests and
 * inspect an error. All asynchronous work is awaited with BackendRule.await before asserting.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orion.app.testing.BackendRule;
import orion.lib.services.artist.ArtistEntry;

@RunWith(RobolectricTestRunner.class)
public class LikeServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds "ok" strings and Throwables in the order the requests complete.
     */
    private final List<Object> results = new ArrayList<>();

    private final LikeActionEvent.LikeCallback callback = new LikeActionEvent.LikeCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onFailure(Throwable x) {
            results.add(x);
        }
    };

    /**
     * Only the id is set; the server looks the artist up by it.
     */
    private static ArtistEntry artist(String id) {
        ArtistEntry artist = new ArtistEntry();
        artist.id = id;
        return artist;
    }

    @Before
    public void login() {
        // A one-element array lets the lambda write a flag that the await can read.
        boolean[] loggedIn = {false};
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        BackendRule.await(() -> loggedIn[0]);
        LikeManager.setInstance(new LikeService(AppComponents.getInstance().getApiClient()));
    }

    @Test
    public void aLikeAndAViewChangeTheServersData() {
        // As a list's like button does it.
        EventBus.getInstance().post(new LikeActionEvent(artist("a2"), true, callback));
        BackendRule.await(() -> !results.isEmpty());
        assertEquals("ok", results.get(0));
        // The stored likesCount is 6 after this like and 5 after the unlike below, one per action.
        assertEquals(6L, backend.server.find("artists", "a2").get("likesCount"));

        List<ArtistEntry> loaded = new ArrayList<>();
        // "Artist" names the entry type; the callback receives the entries with their liked flag
        // set.
        LikeManager.getInstance().loadLiked(Collections.singletonList(artist("a2")), "Artist", new ListCallback<ArtistEntry>() {
            @Override
            public void onLoaded(List<ArtistEntry> items) {
                loaded.addAll(items);
            }

            @Override
            public void onFailure(Throwable x) {
            }
        });
        BackendRule.await(() -> !loaded.isEmpty());
        // The like made above shows up as liked on the loaded entry.
        assertTrue(loaded.get(0).liked);

        EventBus.getInstance().post(new LikeActionEvent(artist("a2"), false, callback));
        BackendRule.await(() -> results.size() == 2);
        assertEquals(5L, backend.server.find("artists", "a2").get("likesCount"));

        ErrorReporter.getInstance().incrementView("v2", "Goals of the week");
        // The view is sent asynchronously, so the test waits until the stored viewCount reaches
        // 46.
        BackendRule.await(() -> Long.valueOf(46).equals(backend.server.find("musicVideos", "v2").get("viewCount")));
    }

    @Test
    public void aLikeTheServerRefusesReachesTheErrorPath() {
        EventBus.getInstance().post(new LikeActionEvent(artist("gone"), true, callback));
        BackendRule.await(() -> !results.isEmpty());
        // The server answers 404 for the unknown artist "gone", and onFailure receives it as an
        // HttpResponseException.
        assertEquals(404, ((HttpResponseException) results.get(0)).getStatusCode());
    }

    @Test
    public void reportsActivitiesAndTheUnreadCountReachTheServer() {
        ErrorReporter.getInstance().reportSpam("s1", "Song", "broken link");
        boolean[] logged = {false};
        ActivityLogger.getInstance().logActivityCallback("s1", "Song", "Download", true, success -> logged[0] = success);
        // Both requests run asynchronously; waiting on the log callback and on a stored report
        // covers both of them.
        BackendRule.await(() -> logged[0] && !backend.server.rows("reports").isEmpty());
        assertEquals("broken link", backend.server.rows("reports").get(0).get("detail"));
        assertEquals("Download", backend.server.rows("activities").get(0).get("action"));

        // The row gets the signed-in user's id so the unread-count query counts it.
        backend.server.rows("userNotifications").get(0).put("userId", UserSession.getInstance().getUserId());
        // -1 means no answer yet, because 0 and 1 are both possible results.
        int[] count = {-1};
        NotificationCenter.getInstance().fetchUnreadCount(AppSettings.getInstance().getAppId(), new EntryCallback<NotificationCountResult>() {
            @Override
            public void onSuccess(NotificationCountResult result) {
                count[0] = result.count;
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        BackendRule.await(() -> count[0] >= 0);
        assertEquals(1, count[0]);
        // With a null callback, completion is seen only through the row's read flag.
        NotificationCenter.getInstance().clearUnreadCount(null);
        BackendRule.await(() -> Boolean.TRUE.equals(backend.server.rows("userNotifications").get(0).get("read")));
    }
}
