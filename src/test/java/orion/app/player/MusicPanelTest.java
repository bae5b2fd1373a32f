/*
 * Drives the music panel through PlayerHarness. Opening a song list posts an event, the harness
 * starts the playback service the panel asks for, and the tests check the service's queue and
 * playback along with the panel's texts and states. The test registers itself on the EventBus in
 * setUp, counts AudioPlaybackStopEvents, and unregisters before the harness closes the activity,
 * the service and its server.
 */
package orion.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static orion.app.player.PlayerHarness.fragment;
import static orion.app.player.PlayerHarness.idle;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.AudioPlaybackStopEvent;
import ads.mediation.EventBus;
import ads.mediation.MusicTopFragment;
import ads.mediation.Subscribe;
import orion.app.R;
import orion.lib.musicplayercore.AudioPlaybackService;

@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {
    private PlayerHarness player;
    /**
     * Counts stop events since setUp; each test gets a new instance, so it starts at zero.
     */
    private int stopEvents;

    @Before
    public void setUp() throws Exception {
        // false runs as an untrusted user; the harness starts its local server and MainActivity
        // here.
        player = new PlayerHarness(false);
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        player.close();
    }

    @Subscribe
    public void onAudioPlaybackStop(AudioPlaybackStopEvent event) {
        stopEvents++;
    }

    @Test
    public void openMusicPlayerEventPlaysTheStartSongInTheService() {
        // Start index 1 picks the second of three songs, so Song 2 by Artist 2 is expected in the
        // service, the player screen and the top bar.
        AudioPlaybackService service = player.open(player.threeSongs(), 1);

        assertTrue(service.isPlaying());
        assertEquals(3, service.getCurrentQueue().size());
        assertEquals("Song 2", service.getCurrentTrack().getTitle());
        assertEquals("Song 2", ((TextView) player.view(R.id.now_playing_track_title)).getText().toString());
        assertEquals("Artist 2", ((TextView) player.view(R.id.now_playing_track_album)).getText().toString());
        assertEquals("Song 2", ((TextView) player.main.get().findViewById(R.id.MusicTop_Title)).getText().toString());
        assertTrue(DraggablePanelManager.getInstance().isPanelExpanded());
    }

    @Test
    public void musicPanelMinimizesMaximizesClosingItStopsTheMusicAndItOpensAgain() {
        AudioPlaybackService service = player.open(player.threeSongs(), 0);
        DraggablePanelManager panels = DraggablePanelManager.getInstance();
        View panel = player.main.get().findViewById(R.id.music_draggable_panel);
        View bar = fragment(player.main.get().getSupportFragmentManager(), MusicTopFragment.class).getView();

        player.view(R.id.minimizeButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(panels.isPanelExpanded());
        View barPlayPause = bar.findViewById(R.id.MusicTop_PlayPause);
        assertEquals(View.VISIBLE, barPlayPause.getVisibility());
        // Two clicks on the bar's button pause the service and then play it again.
        barPlayPause.performClick();
        idle();
        assertFalse(service.isPlaying());
        barPlayPause.performClick();
        idle();
        assertTrue(service.isPlaying());

        View barSlot = (View) bar.getParent();
        // The vertical middle of the bar's slot, so that each swipe lands on the bar: a slot from
        // 0 to 100 gives 50.
        float y = (barSlot.getTop() + barSlot.getBottom()) / 2f;
        // From 100 to 100 is a tap, which expands the minimized panel.
        swipe(panel, 100, 100, y);
        assertTrue(panels.isPanelExpanded());

        player.main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(panels.isPanelExpanded());

        // A 200 px move to the right in 20 ms is a fling. It closes the panel, which makes the
        // service stop itself and posts exactly one stop event.
        swipe(panel, 50, 250, y);
        idle();
        assertTrue(panels.isPanelClosed());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, stopEvents);

        // Android ends the service that stopped itself; the next song opens the panel again.
        player.service.destroy();
        // Index 2 starts Song 3 and has to show the closed panel again.
        service = player.open(player.threeSongs(), 2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panels.isPanelExpanded());
        assertTrue(service.isPlaying());
        assertEquals("Song 3", ((TextView) player.view(R.id.now_playing_track_title)).getText().toString());
    }

    /**
     * A finger moving from one point to another on the panel within 20 ms: a tap when both are
     * the same, else a fling.
     */
    private static void swipe(View panel, float fromX, float toX, float y) {
        // Far enough from the last gesture not to be taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // All events share one down time. The move at +10 ms lies halfway, so 50 and 250 give 150.
        long time = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // A tap sends no move, only down and up at one point.
        if (fromX != toX) {
            panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
