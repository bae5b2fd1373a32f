/*
 * Tests how AudioPlaybackService handles the end of a track, using Robolectric's
 * ShadowMediaPlayer. play() fills the shared MusicPlayer queue, registers a 10 s duration for each
 * usable path and starts the service. idleFor() then advances fake main-looper time so that tracks
 * finish on schedule. The queue and start index must be set on the singleton before startCommand.
 */
package orion.lib.musicplayercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ads.mediation.AudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {
    private ServiceController<AudioPlaybackService> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Starts the service on a queue of device files, each 10 s long; a null path is a file the
     * player does not know, an empty one a track with no source at all.
     */
    private AudioPlaybackService play(String... paths) {
        List<AudioTrack> tracks = new ArrayList<>();
        for (String path : paths) {
            AudioTrack track = new AudioTrack();
            track.setTitle(path);
            // A null path becomes a path with no registered media info; an empty path stays empty
            // and gets none either.
            track.setLocalPath(path == null ? "/storage/emulated/0/Music/missing.mp3" : path);
            if (path != null && !path.isEmpty()) {
                // MediaInfo(10000, 0): a duration of 10000 ms and no preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
            }
            tracks.add(track);
        }
        MusicPlayer.getInstance().setPlaylist(tracks);
        MusicPlayer.getInstance().startIndex = 0;
        // Flags 0 and startId 1.
        controller = Robolectric.buildService(AudioPlaybackService.class).create().startCommand(0, 1);
        // Runs the tasks already due, so the first track is prepared and playing before play()
        // returns.
        idleFor(0);
        return controller.get();
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        AudioPlaybackService service = play("/m/a.mp3", "/m/b.mp3");

        service.setRepeatMode(AudioPlaybackService.REPEAT_ONE);
        // At 10500 ms a.mp3 has passed its 10 s end, and with REPEAT_ONE it has started over.
        idleFor(10500);
        assertEquals("/m/a.mp3", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        service.setRepeatMode(AudioPlaybackService.REPEAT_ALL);
        // a.mp3 restarted at 10000 and ends at 20000, so at 20500 b.mp3 plays; at 30500 b.mp3 has
        // ended and the queue wraps back to a.mp3.
        idleFor(10000);
        assertEquals("/m/b.mp3", service.getCurrentTrack().getTitle());
        idleFor(10000);
        assertEquals("/m/a.mp3", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        service.setRepeatMode(AudioPlaybackService.REPEAT_OFF);
        // a.mp3 ends at 40500 and b.mp3 starts; b.mp3 ends at 50500 with nothing after it, so
        // playback stops on b.mp3 and playNext reports false at the end of the queue.
        idleFor(10000);
        idleFor(10000);
        assertEquals("/m/b.mp3", service.getCurrentTrack().getTitle());
        assertFalse(service.isPlaying());
        assertFalse(service.playNext());
    }

    @Test
    public void tracksThatCannotPlayAreSkipped() {
        // The unknown file and the sourceless track are passed over, so c.mp3 is already playing
        // when play() returns.
        AudioPlaybackService service = play(null, "", "/m/c.mp3");

        assertEquals("/m/c.mp3", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());
    }
}
