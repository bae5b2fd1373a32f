/*
 * Each test builds MainActivity against a BackendRule server and local catalog servers, posts
 * videos on the bus, then idles the main looper until the shadow media player holds the expected
 * data source and has started. The create listener keeps the newest player's shadow in a field.
 * Every data source reports 200 s of length, so the seek bar's maximum and positions can be
 * checked. The URL the tests expect comes from a file path, the catalog's YouTube stub found by id
 * or title, or the backend's row for the entry; an unknown id leads to an error instead.
 */
package orion.app.player.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.pedrovgs.DraggablePanel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import ads.mediation.EventBus;
import ads.mediation.LyricMode;
import ads.mediation.LyricSettings;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.VideoPlaybackCallback;
import orion.app.MainActivity;
import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.app.testing.BackendRule;
import orion.app.testing.MainLooper;
import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.stubs.CatalogServers;

/**
 * The video player as the app opens it: an OpenVideoPlayerEvent on the bus reaches MainActivity,
 * which queues the videos and shows the video panel, whose player resolves and plays the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Its server exposes the backend's tables; backendVideo adds rows to them.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    private CatalogServers servers;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Shadow of the most recent media player; a player made for a later video replaces it.
     */
    private ShadowMediaPlayer player;
    private Exception error;
    private VideoPlaybackCallback errorCallback;

    @Before
    public void openMainScreen() throws Exception {
        servers = CatalogServers.start();
        // Every source is given a duration of 200000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200000, 0));
        // Registered before setup(), so a player made while the activity starts is caught too.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeMainScreen() {
        // Only the error test sets a callback; removing it keeps it from collecting errors later.
        VideoPlaybackService.getInstance().removeCallback(errorCallback);
        // Only the lyric test sets this property.
        System.clearProperty("orion.trustedUser");
        controller.pause().stop().destroy();
        servers.stop();
    }

    private static MusicVideoEntry video(String id, String localPath, String youtubeId, String title) {
        MusicVideoEntry entry = new MusicVideoEntry();
        entry.id = id;
        entry.localPath = localPath;
        entry.youtubeId = youtubeId;
        entry.title = title;
        return entry;
    }

    /**
     * Always starts at the first of the given videos.
     */
    private void open(MusicVideoEntry... videos) {
        EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, Arrays.asList(videos), 0, true));
    }

    /**
     * Waits until the newest player has exactly this source and is started; a player for another
     * video or one still preparing keeps it waiting.
     */
    private void awaitPlaying(String url) throws Exception {
        MainLooper.idleUntil(() -> player != null && DataSource.toDataSource(url).equals(player.getDataSource())
                && player.getState() == State.STARTED);
        assertTrue(VideoPlaybackService.getInstance().isPlaying());
    }

    private static void tap(View view) {
        // Down and up at the same point with zero times make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void assertVideoPanelShown() {
        DraggablePanel panel = (DraggablePanel) activity.findViewById(R.id.video_draggable_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.isMaximized());
        assertTrue(DraggablePanelManager.getInstance().isPanelExpanded());
    }

    @Test
    public void deviceVideoPlaysItsFileInTheVideoPanel() throws Exception {
        // A local path plays as the file itself, with no server lookup.
        open(video("41", "/storage/emulated/0/Movies/Holiday.mp4", null, "Holiday"));

        awaitPlaying("/storage/emulated/0/Movies/Holiday.mp4");
        assertVideoPanelShown();
    }

    @Test
    public void youtubeVideoPlaysTheStreamTheServerGives() throws Exception {
        open(video("pLnTrnLgh02", null, "pLnTrnLgh02", "Lighthouse Keeper"));

        // The first full format of 360p or more: itag 18, 360p mp4 (4 min 3 s at 45 bytes a second).
        awaitPlaying(servers.getUrl("youtubeApiUrl") + "/media/pLnTrnLgh02/10935/18.mp4");
        assertVideoPanelShown();
    }

    @Test
    public void chartVideoPlaysTheVideoItsTitleFinds() throws Exception {
        // With neither a local path nor a YouTube id, the title leads to video mRaGlsSmr03 on the
        // catalog stub.
        open(video("chart-3", null, null, "Glass Summer - Mira Solenne"));

        awaitPlaying(servers.getUrl("youtubeApiUrl") + "/media/mRaGlsSmr03/9090/18.mp4");
    }

    /**
     * Adds a musicVideos row whose links are a list of url maps, and returns a list entry that
     * refers to it through detailKey and refId. The entry's id carries the list- prefix, so it
     * differs from the row id.
     */
    private MusicVideoEntry backendVideo(String id, String type, String... links) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("type", type);
        row.put("links", Arrays.stream(links).map(url -> Collections.singletonMap("url", url)).toArray());
        backend.server.rows("musicVideos").add(row);
        MusicVideoEntry entry = video("list-" + id, null, null, id);
        entry.detailKey = "musicVideos";
        entry.refId = id;
        return entry;
    }

    @Test
    public void backendVideoPlaysTheChosenLinkOfItsDetail() throws Exception {
        OpenVideoPlayerEvent event = new OpenVideoPlayerEvent(activity, Arrays.asList(backendVideo("v7", "video",
                "https://video.example.com/v7-1.mp4", "https://video.example.com/v7-2.mp4")), 0, true);
        // Position 1 picks the second link, v7-2.mp4, over the first.
        event.position = 1;
        EventBus.getInstance().post(event);

        awaitPlaying("https://video.example.com/v7-2.mp4");
    }

    @Test
    public void liveBackendVideoPlaysTheLiveStreamOfItsYoutubeLink() throws Exception {
        // A live row with a YouTube watch link plays the stub's m3u8 live stream.
        open(backendVideo("v8", "live", "https://www.youtube.com/watch?v=nBStRdLve09"));

        awaitPlaying(servers.getUrl("youtubeApiUrl") + "/media/nBStRdLve09/2048/live.m3u8");
    }

    @Test
    public void controlsPauseSeekToggleFullscreenAndGoToTheNextVideo() throws Exception {
        open(video("41", "/sdcard/Movies/One.mp4", null, "One"), video("42", "/sdcard/Movies/Two.mp4", null, "Two"));
        awaitPlaying("/sdcard/Movies/One.mp4");
        VideoPlaybackService service = VideoPlaybackService.getInstance();
        View controls = activity.findViewById(R.id.VideoController_Controls);
        // The controls stay hidden until a tap on their parent shows them.
        assertEquals(View.GONE, controls.getVisibility());
        tap((View) controls.getParent());
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The pause button toggles: the first click pauses, the second starts again.
        activity.findViewById(R.id.VideoController_Pause).performClick();
        assertEquals(State.PAUSED, player.getState());
        activity.findViewById(R.id.VideoController_Pause).performClick();
        assertEquals(State.STARTED, player.getState());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.VideoController_SeekBar);
        // The maximum equals the 200000 ms the media info provider gives.
        assertEquals(200000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, as a drag would begin and end; the
        // seek reaches the service later, hence the wait.
        seekListener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(90000);
        seekListener.onStopTrackingTouch(seekBar);
        MainLooper.idleUntil(() -> service.getCurrentPosition() == 90000);

        // Fullscreen asks for landscape and sets FLAG_FULLSCREEN; back clears the flag without
        // idling.
        activity.findViewById(R.id.VideoController_Fullscreen).performClick();
        assertTrue(DraggablePanelManager.getInstance().isFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.onBackPressed();
        assertFalse(DraggablePanelManager.getInstance().isFullscreen());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Next plays the second queued entry, with id 42.
        activity.findViewById(R.id.VideoController_Next).performClick();
        awaitPlaying("/sdcard/Movies/Two.mp4");
        assertEquals("42", service.getCurrentEntry().id);
    }

    @Test
    public void lyricButtonCyclesTheVideoLyricModes() throws Exception {
        // The activity from @Before is ended and a new one is built after the property is set, so
        // it starts as a trusted user.
        controller.pause().stop().destroy();
        System.setProperty("orion.trustedUser", "true");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View lyricButton = activity.findViewById(R.id.lyricButton);
        // Before any video plays there are no controls yet; a round of taps leaves the lyrics off.
        lyricButton.performClick();
        lyricButton.performClick();
        lyricButton.performClick();
        assertEquals(LyricMode.OFF, LyricSettings.getInstance().getVideoPlayingMode());
        open(video("43", "/sdcard/Movies/Song.mp4", null, "Song"));
        awaitPlaying("/sdcard/Movies/Song.mp4");
        View lyricLines = activity.findViewById(R.id.VideoController_LyricView);
        TextView state = (TextView) activity.findViewById(R.id.lyricButtonTextView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyricButtonView).getVisibility());
        assertEquals(View.GONE, lyricLines.getVisibility());

        // From OFF each tap moves to LYRIC, then LINE, then OFF; the lyric lines show in LYRIC,
        // hide again in OFF, and the label reads ON or OFF.
        lyricButton.performClick();
        assertEquals(LyricMode.LYRIC, LyricSettings.getInstance().getVideoPlayingMode());
        assertEquals(View.VISIBLE, lyricLines.getVisibility());
        assertEquals("ON", state.getText().toString());
        lyricButton.performClick();
        assertEquals(LyricMode.LINE, LyricSettings.getInstance().getVideoPlayingMode());
        lyricButton.performClick();
        assertEquals(LyricMode.OFF, LyricSettings.getInstance().getVideoPlayingMode());
        assertEquals(View.GONE, lyricLines.getVisibility());
        assertEquals("OFF", state.getText().toString());
    }

    @Test
    public void videoNoServerKnowsReachesTheErrorPath() throws Exception {
        // Only onError records anything, into error, which idleUntil waits on.
        errorCallback = new VideoPlaybackCallback() {
            public void onPreparing() {
            }

            public void onPrepared() {
            }

            public void onBuffering(boolean isBuffering) {
            }

            public void onCompletion() {
            }

            public void onError(Exception e) {
                error = e;
            }
        };
        VideoPlaybackService.getInstance().addCallback(errorCallback);
        // An id the catalog stub has no video for, so playback must fail with the not-found error
        // and stay stopped.
        open(video("nOtKnWnVd00", null, "nOtKnWnVd00", "Nobody's video"));

        MainLooper.idleUntil(() -> error != null);
        assertEquals("Video not found", error.getMessage());
        assertFalse(VideoPlaybackService.getInstance().isPlaying());
    }
}
