/*
 * Runs SoundcloudGenreTask with the application context and checks the genre list it reads from
 * bundled data, with no stub servers involved. The callback stores the finished task, and the test
 * idles the main looper until that field is set before reading the result. It expects thirty
 * genres, in a fixed order.
 */
package orion.lib.services.soundcloud.task;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.mediation.AsyncRunner;
import ads.mediation.ResultCallback;
import orion.app.testing.MainLooper;
import orion.lib.services.genre.GenreEntry;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudGenreTaskTest {

    private SoundcloudGenreTask finished;

    @Test
    public void genresComeFromTheBundledList() throws Exception {
        AsyncRunner.execute(new SoundcloudGenreTask(RuntimeEnvironment.getApplication(), new ResultCallback<SoundcloudGenreTask>() {
            @Override
            public void onResult(SoundcloudGenreTask task) {
                finished = task;
            }
        }), new Void[0]);
        MainLooper.idleUntil(() -> finished != null);
        List<GenreEntry> genres = finished.getResult();

        // Each genre's id equals its display name, so ids such as "Dance & EDM" keep their spaces
        // and symbols.
        assertEquals(30, genres.size());
        assertEquals("Alternative Rock", genres.get(0).name);
        assertEquals("Alternative Rock", genres.get(0).id);
        assertEquals("Dance & EDM", genres.get(4).id);
    }
}
