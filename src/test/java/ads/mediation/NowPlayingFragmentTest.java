/*
 * Drives the now-playing screen through a player harness and checks each control against both the
 * playback service and the views it updates. Each test builds a harness and opens a song list at
 * an index to get the service. It clicks views, then advances the main looper, either to idle or
 * by a fixed time for updates that come later, such as a new track's title. The tests cover play
 * and pause, skipping, seeking, shuffle, repeat, the sleep timer, lyrics, the equalizer, the queue
 * screen, and the download and broken-link requests. tearDown closes the harness after every test.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static orion.app.player.PlayerHarness.fragment;
import static orion.app.player.PlayerHarness.idle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.app.player.PlayerHarness;
import orion.app.ui.appbongda.PlaylistFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.EqualizerController;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.services.song.model.SongEntry;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingFragmentTest {
    private PlayerHarness player;

    @After
    public void tearDown() {
        player.close();
    }

    /**
     * Reads a view's text as a String; the id must name a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) player.view(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click so work the click handler posted has run before
     * assertions.
     */
    private void click(int id) {
        player.view(id).performClick();
        idle();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs what falls due, reaching
     * work posted with a delay.
     */
    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Identifies the button's image by the drawable resource it was created from, so it can be
     * compared with R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseNextPreviousAndSeekChangeTheServiceAndTheScreen() throws Exception {
        player = new PlayerHarness(false);
        AudioPlaybackService service = player.open(player.threeSongs(), 0);
        ImageButton playPause = player.view(R.id.playPauseButton);
        // Playback starts on open, so the button shows the pause image.
        assertEquals(R.drawable.ic_48_pause, icon(playPause));

        click(R.id.playPauseButton);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_48_play, icon(playPause));
        click(R.id.playPauseButton);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_48_pause, icon(playPause));

        click(R.id.nextButton);
        // The 600 ms let the screen's update after a track change run before the title and
        // duration are read.
        idleFor(600);
        assertEquals("Song 2", service.getCurrentTrack().getTitle());
        assertEquals("Song 2", text(R.id.now_playing_track_title));
        assertEquals("3:22", text(R.id.trackDuration));

        SeekBar seekBar = player.view(R.id.nowPlayingSeekBar);
        // Calling the listener's start and stop around setProgress acts out a drag; progress
        // counts seconds, so 83 gives at least 83000 ms in the service and 1:23 on screen.
        SeekBar.OnSeekBarChangeListener dragging = shadowOf(seekBar).getOnSeekBarChangeListener();
        dragging.onStartTrackingTouch(seekBar);
        seekBar.setProgress(83);
        dragging.onStopTrackingTouch(seekBar);
        idleFor(600);
        assertTrue(service.getCurrentPosition() >= 83000);
        assertEquals("1:23", text(R.id.trackCurrPosition));

        // Past its first seconds the track restarts; at its start, the one before plays.
        click(R.id.previousButton);
        assertEquals("Song 2", service.getCurrentTrack().getTitle());
        // At 83 s in, the first press only restarts Song 2, putting it under 3 s.
        assertTrue(service.getCurrentPosition() < 3000);
        click(R.id.previousButton);
        idleFor(600);
        assertEquals("Song 1", text(R.id.now_playing_track_title));
        // The second press comes near the start, so it goes back to Song 1, shown from 0:00.
        assertEquals("0:00", text(R.id.trackCurrPosition));
        assertEquals("3:21", text(R.id.trackDuration));
        assertTrue(service.isPlaying());
    }

    @Test
    public void thePositionShownStopsWithTheScreenAndGoesOnWhenItResumes() throws Exception {
        player = new PlayerHarness(false);
        AudioPlaybackService service = player.open(player.threeSongs(), 0);
        // Takes the activity to the stopped state while the service keeps playing.
        player.main.pause().stop();
        String shown = text(R.id.trackCurrPosition);
        // Three seconds would move a running display by at least one second, so unchanged text
        // shows its updates stopped while the screen was stopped.
        idleFor(3000);
        assertTrue(service.isPlaying());
        assertEquals(shown, text(R.id.trackCurrPosition));
        // Bringing the activity back resumes the updates, so after 600 ms the shown position
        // differs.
        player.main.restart().resume();
        idleFor(600);
        assertNotEquals(shown, text(R.id.trackCurrPosition));
    }

    @Test
    public void shuffleAndRepeatChangeTheServiceAndTheirButtons() throws Exception {
        player = new PlayerHarness(false);
        AudioPlaybackService service = player.open(player.threeSongs(), 0);
        ImageButton shuffle = player.view(R.id.shuffleButton);
        ImageButton repeat = player.view(R.id.repeatButton);
        // The off images are kept as objects, so the off state is checked by identity with
        // assertSame rather than by resource id.
        Drawable shuffleOff = shuffle.getDrawable();
        Drawable repeatOff = repeat.getDrawable();

        click(R.id.shuffleButton);
        assertTrue(service.isShuffleEnabled());
        assertNotSame(shuffleOff, shuffle.getDrawable());
        // With shuffle on, the next two songs are Song 2 and Song 3 in either order, so only the
        // set of titles is compared.
        click(R.id.nextButton);
        String second = text(R.id.now_playing_track_title);
        click(R.id.nextButton);
        assertEquals(new HashSet<>(Arrays.asList("Song 2", "Song 3")),
                new HashSet<>(Arrays.asList(second, text(R.id.now_playing_track_title))));
        click(R.id.shuffleButton);
        assertFalse(service.isShuffleEnabled());
        assertSame(shuffleOff, shuffle.getDrawable());

        // Repeat cycles through all, one and off on three clicks; all and one each have their own
        // icon, and off brings back the very first drawable.
        click(R.id.repeatButton);
        assertEquals(AudioPlaybackService.REPEAT_ALL, service.getRepeatMode());
        assertEquals(R.drawable.ic_22_repeat, icon(repeat));
        assertNotSame(repeatOff, repeat.getDrawable());
        click(R.id.repeatButton);
        assertEquals(AudioPlaybackService.REPEAT_ONE, service.getRepeatMode());
        assertEquals(R.drawable.ic_22_repeat_one, icon(repeat));
        click(R.id.repeatButton);
        assertEquals(AudioPlaybackService.REPEAT_OFF, service.getRepeatMode());
        assertSame(repeatOff, repeat.getDrawable());
    }

    @Test
    public void sleepTimerStopsThePlaybackAndClosesThePanel() throws Exception {
        player = new PlayerHarness(true);
        // One song of 3600000 ms, one hour, so it is still playing whenever the timer fires.
        AudioPlaybackService service = player.open(Arrays.asList(player.song(1, false, 3600000)), 0);

        click(R.id.sleepTimerButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(R.id.sleepTimerButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
        idle();
        assertTrue(service.isPlaying());

        click(R.id.sleepTimerButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 stops playback between 14 and 15 minutes after it is picked: still playing at 14,
        // stopped one minute later.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(14));
        idle();
        assertTrue(service.isPlaying());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        idle();
        assertFalse(service.isPlaying());
        // A stop by the timer also closes the draggable panel and hides its view.
        assertTrue(DraggablePanelManager.getInstance().isPanelClosed());
        assertEquals(View.GONE, player.main.get().findViewById(R.id.music_draggable_panel).getVisibility());
    }

    @Test
    public void lyricButtonShowsTheLyricsOfThePlayingSong() throws Exception {
        player = new PlayerHarness(true);
        // Music lyrics start at OFF so the first click turns them on; the setting is put back to
        // OFF at the end of the test.
        LyricSettings.getInstance().setMusicPlayingMode(LyricMode.OFF);
        SongEntry song = player.song(1, false, 201000);
        // Each line carries a [mm:ss.xx] time tag; in LYRIC mode the tags are dropped and the
        // lines joined with newlines.
        song.lyric = "[00:01.00]first line\n[00:05.00]second line";
        SongEntry next = player.song(2, false, 202000);
        next.lyric = "[00:01.00]third line\n[00:05.00]fourth line";
        player.open(Arrays.asList(song, next), 0);
        // The lyric fragment is a child of the now-playing fragment, so it is found through both
        // fragment managers.
        LyricFragment lyrics = fragment(fragment(player.main.get().getSupportFragmentManager(),
                NowPlayingFragment.class).getChildFragmentManager(), LyricFragment.class);
        TextView lyricText = lyrics.getView().findViewById(R.id.LyricFragment_Text);
        assertEquals("OFF", text(R.id.lyricButtonTextView));
        assertFalse(lyricText.isShown());

        click(R.id.lyricButton);
        assertEquals("ON", text(R.id.lyricButtonTextView));
        assertEquals(LyricMode.LYRIC, LyricSettings.getInstance().getMusicPlayingMode());
        assertTrue(lyricText.isShown());
        assertEquals("first line\nsecond line", lyricText.getText().toString());
        click(R.id.nextButton);
        idleFor(600);
        assertEquals("third line\nfourth line", lyricText.getText().toString());

        // The second click moves from LYRIC to LINE, which highlights the line at the playing
        // position.
        click(R.id.lyricButton);
        assertEquals(LyricMode.LINE, lyrics.getMode());
        SeekBar seekBar = player.view(R.id.nowPlayingSeekBar);
        SeekBar.OnSeekBarChangeListener dragging = shadowOf(seekBar).getOnSeekBarChangeListener();
        dragging.onStartTrackingTouch(seekBar);
        // Six seconds is past the 00:05 tag of the second song, so exactly one span colours
        // "fourth line" together with its newline.
        seekBar.setProgress(6);
        dragging.onStopTrackingTouch(seekBar);
        idleFor(600);
        Spanned shown = (Spanned) lyricText.getText();
        ForegroundColorSpan[] highlight = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, highlight.length);
        assertEquals("fourth line\n", shown.subSequence(shown.getSpanStart(highlight[0]), shown.getSpanEnd(highlight[0])).toString());
        LyricSettings.getInstance().setMusicPlayingMode(LyricMode.OFF);
    }

    @Test
    public void equalizerScreenSetsTheEqualizerOfThePlayingSession() throws Exception {
        player = new PlayerHarness(false);
        player.open(player.threeSongs(), 0);
        assertTrue(player.view(R.id.equalizerButton).isEnabled());
        EqualizerController equalizer = PlayerManager.getInstance().getEqualizer();
        // Robolectric's equalizer knows a band's level only once one is set.
        for (short band = 0; band < equalizer.getBandCount(); band++) {
            equalizer.setBandLevel(band, (short) 0);
        }

        click(R.id.equalizerButton);
        Intent intent = shadowOf(player.main.get()).getNextStartedActivity();
        SimpleFragmentActivity screen = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        CheckBox enabled = screen.findViewById(R.id.Equalizer_EnabledCheckBox);
        LinearLayout bands = screen.findViewById(R.id.Equalizer_Bands);
        assertTrue(bands.getChildCount() > 0);
        enabled.performClick();
        assertTrue(equalizer.isEnabled());
        // Child 1 of the bands layout is the bar taken for band 0.
        SeekBar firstBand = (SeekBar) bands.getChildAt(1);
        short lowest = equalizer.getBandLevelRange()[0];
        // Progress counts up from the range's lowest level, so progress 300 sets band 0 to that
        // minimum plus 300.
        shadowOf(firstBand).getOnSeekBarChangeListener().onProgressChanged(firstBand, 300, true);
        assertEquals(lowest + 300, equalizer.getBandLevel((short) 0));
    }

    @Test
    public void queueScreenListsTheQueueAndPlaysATappedSong() throws Exception {
        player = new PlayerHarness(false);
        AudioPlaybackService service = player.open(player.threeSongs(), 0);

        click(R.id.now_playing_list_button);
        Intent intent = shadowOf(player.main.get()).getNextStartedActivity();
        // The queue opens in a SimpleFragmentActivity whose frmtClzz extra names PlaylistFragment;
        // the test builds that activity itself from the captured intent.
        assertEquals(PlaylistFragment.class, intent.getSerializableExtra("frmtClzz"));
        SimpleFragmentActivity screen = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.SongListFragment_ListView);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third queued song.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("Song 3", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());
        assertEquals("Song 3", text(R.id.now_playing_track_title));
    }

    @Test
    public void downloadAndReportBrokenLinkSendTheStreamedSong() throws Exception {
        player = new PlayerHarness(true);
        // Song 7 is made with the flag this test uses for a streamed song, and both the download
        // and report-broken buttons are shown for it.
        player.open(Arrays.asList(player.song(7, true, 201000)), 0);
        assertTrue(player.view(R.id.download).isShown());
        assertTrue(player.view(R.id.reportBroken).isShown());

        click(R.id.download);
        click(R.id.reportBroken);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("dead link");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The download sends a track search with the title and artist, spaces encoded as plus
        // signs; the report posts the typed text with the song's id and type.
        awaitRequest("GET /tracks.json?", "q=Song+7+Artist+7");
        awaitRequest("POST /reports ", "\"detail\":\"dead link\"", "\"objectId\":\"7\"", "\"objectType\":\"Song\"");
    }

    /**
     * Checks the harness's recorded requests up to 100 times, 50 ms apart, about five seconds in
     * all, for one that starts with the prefix and contains every part. Idling between tries lets
     * main-thread callbacks send their requests. If none matches, it throws with the recorded
     * requests.
     */
    private void awaitRequest(String start, String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String request : player.requests) {
                boolean all = request.startsWith(start);
                for (String part : parts) {
                    all &= request.contains(part);
                }
                if (all) {
                    return;
                }
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("no " + start + " in " + player.requests);
    }
}
