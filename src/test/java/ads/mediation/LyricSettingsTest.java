/*
 * Checks against a test backend that lyric modes saved through the settings singleton reach the
 * single userSettings row on the server and come back after the singleton is cleared and reloaded.
 * The test waits for the login callback before any save. It then saves modes and reads the stored
 * values through a helper. Finally it drops the singleton by reflection, as a restart does, and
 * loads again.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orion.app.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class LyricSettingsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Returns one entry from the values map of the first userSettings row, or null while no row
     * exists yet, so callers can poll it with BackendRule.await until a save arrives.
     */
    private Object stored(String key) {
        if (backend.server.rows("userSettings").isEmpty()) {
            return null;
        }
        return ((Map<?, ?>) backend.server.rows("userSettings").get(0).get("values")).get(key);
    }

    @Test
    public void savedModesReadBackTheSameAfterAReload() throws Exception {
        // A one-element array lets the callback lambda write the result that await then polls.
        boolean[] loggedIn = {false};
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        BackendRule.await(() -> loggedIn[0]);

        LyricSettings.getInstance().setMusicPlayingMode(LyricMode.LINE);
        // Waiting for this key first means the row already exists when the next saves run, so they
        // must update it, which the row count below checks.
        BackendRule.await(() -> stored("modeMusicPlayingLyric") != null);
        // As the video player's lyric button saves its mode: three saves at once.
        LyricSettings.getInstance().setVideoPlayingMode(LyricMode.LYRIC);
        LyricSettings.getInstance().saveSetting("modeVideoPlayingLyric", LyricMode.LYRIC);
        LyricSettings.getInstance().setVideoLyricEnabled(true);
        // The enabled flag is the last of the three saves, so its key appearing marks when the
        // record is checked.
        BackendRule.await(() -> stored("enabledMusicVideoLyric") != null);
        // The second save kept the first key in the user's one record.
        assertEquals(1, backend.server.rows("userSettings").size());
        // LINE is stored as the number 1 and comes back as a Long from the server's map.
        assertEquals(1L, stored("modeMusicPlayingLyric"));

        // A restart: the settings come back from the server.
        Field instance = LyricSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a fresh object, so the modes
        // must come from the server rather than memory.
        instance.set(null, null);
        LyricSettings.getInstance().loadSettings();
        BackendRule.await(() -> LyricSettings.getInstance().getVideoPlayingMode() == LyricMode.LYRIC);
        assertEquals(LyricMode.LINE, LyricSettings.getInstance().getMusicPlayingMode());

        // Music lyrics turned off are stored as 0 and come back off.
        LyricSettings.getInstance().setMusicPlayingMode(LyricMode.OFF);
        // Comparing with Long 0 keeps waiting while the stored value is still null or still 1.
        BackendRule.await(() -> Long.valueOf(0).equals(stored("modeMusicPlayingLyric")));
        instance.set(null, null);
        LyricSettings.getInstance().loadSettings();
        BackendRule.await(() -> LyricSettings.getInstance().getVideoPlayingMode() == LyricMode.LYRIC);
        assertEquals(LyricMode.OFF, LyricSettings.getInstance().getMusicPlayingMode());
    }
}
