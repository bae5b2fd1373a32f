/*
 * Runs MainActivity under Robolectric once per layout id, checking which main-screen fragment and
 * which drawer menu each layout puts up, and that the drawer opens and closes. It then drives back
 * presses and bus events through the music and video panels. As a subclass of StartApp it inherits
 * the RobolectricTestRunner, the backend and catalog servers started once in @BeforeClass, and the
 * start test. Settings go in as system properties set before each activity is built. Every
 * controller is kept in started so that tearDown can end it and clear those properties before the
 * next test.
 */
package orion.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ads.mediation.AudioPlaybackStopEvent;
import ads.mediation.DefaultMenuFragment;
import ads.mediation.EventBus;
import ads.mediation.MaximizePlayerEvent;
import ads.mediation.MenuFragment;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.YouTubeDlMenuFragment;
import orion.app.player.DraggablePanelManager;
import orion.app.ui.appbongda.BongdaFragment;
import orion.app.ui.main.MainLayoutFragment;
import orion.app.ui.main.MainTabFragment;
import orion.app.ui.main.OfflineMainFragment;
import orion.app.ui.main.OnlineMainFragment;
import orion.app.ui.main.YouTubeDownloadFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * The start as README runs it (StartApp, whose start() runs here too with the shipped layout)
 * for each layout id, with its drawer; back and the two player panels as MainActivity drives them.
 */
public class StartAppTest extends StartApp {
    /**
     * Holds each activity a test started, in order. Because tearDown ends them all, an assertion
     * that fails midway still leaves no activity running into the next test; JUnit makes a new
     * instance per test, so the list starts empty.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Pause, stop, destroy walks each activity back down its lifecycle in the order Android
        // would.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        // Clearing these keeps one test's layout, trust and interstitial settings out of the next
        // test, including the inherited start(), which is meant to run with the shipped layout.
        System.clearProperty("orion.layoutId");
        System.clearProperty("orion.trustedUser");
        System.clearProperty("orion.interstitialEnabled");
    }

    /**
     * Advances the main looper's clock by millis and runs each task due by then; with 0 it runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A second of frames: Robolectric draws none by itself, and the drawer slides as it is drawn. */
    private static void frames(MainActivity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty idles of 16 ms, each followed by a draw, come to 960 ms, about one second at 60
        // frames a second.
        for (int i = 0; i < 60; i++) {
            idle(16);
            window.draw(canvas);
        }
    }

    @Test
    public void eachLayoutShowsItsMainScreenAndItsDrawer() throws Exception {
        // The second entry both sets orion.trustedUser and starts offline, so only the last row is
        // trusted and without a network.
        Object[][] layouts = {
                // layout id, a trusted user offline, main screen, drawer menu (null: none)
                {"MusyAppLayout1", false, OfflineMainFragment.class, DefaultMenuFragment.class},
                {"BongDaLayout1", false, BongdaFragment.class, DefaultMenuFragment.class},
                {"YouTubeDLLayout1", false, YouTubeDownloadFragment.class, YouTubeDlMenuFragment.class},
                {"MainTabFragmentLayout0", false, MainTabFragment.class, null},
                {"MusyAppLayout3", true, OnlineMainFragment.class, MenuFragment.class}};
        for (Object[] layout : layouts) {
            String id = (String) layout[0];
            boolean trustedOffline = (Boolean) layout[1];
            // Set before start() builds the activity, so this start picks the layout up.
            System.setProperty("orion.layoutId", id);
            System.setProperty("orion.trustedUser", String.valueOf(trustedOffline));
            // start() idles in 100 ms steps until the described screen stays unchanged for 20
            // steps, giving up after 150.
            ActivityController<MainActivity> controller = start(trustedOffline);
            started.add(controller);
            MainActivity activity = controller.get();

            assertEquals(id, layout[2], ((MainLayoutFragment) activity.getCurrentFragment()).getCurrentChild().getClass());
            // draw writes target/start-<id>.png; a non-empty file shows the window was drawn and
            // encoded.
            assertTrue(id, draw(activity).length() > 0);
            Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.left_menu_drawer);
            // A missing menu compares as null, matching the table's null for
            // MainTabFragmentLayout0.
            assertEquals(id, layout[3], menu != null ? menu.getClass() : null);
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
            // Only a trusted user offline finds the drawer open at the start.
            assertEquals(id, trustedOffline, drawer.isDrawerOpen(Gravity.LEFT));
            // Without a drawer menu there is nothing to toggle, so this layout's checks end here.
            if (menu == null) {
                continue;
            }
            // The toolbar's navigation button toggles the drawer; the Musy screens hide the toolbar.
            View navigation = null;
            // If several ImageButtons sit in the toolbar, the last one wins; navigation stays null
            // when there are none, which matters only when the toolbar is shown.
            for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
                if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                    navigation = activity.toolbar.getChildAt(i);
                }
            }
            // Two toggles bring the drawer back to where it started: closed, then open, then
            // closed again, or the reverse for the trusted offline row.
            for (int i = 0; i < 2; i++) {
                if (activity.toolbar.isShown()) {
                    navigation.performClick();
                } else {
                    activity.toggleDrawer();
                }
                frames(activity);
                // For trustedOffline false, i 0 gives false == false, so the drawer is open; i 1
                // gives closed. The trusted row gets the reverse.
                boolean open = trustedOffline == (i == 1);
                assertEquals(id, open, drawer.isDrawerOpen(Gravity.LEFT));
                // The visible rect proves the menu is really on screen, not just that the drawer's
                // flag changed.
                assertEquals(id, open, menu.getView().getGlobalVisibleRect(new Rect()));
                assertFalse(id, activity.isFinishing());
            }
        }
    }

    @Test
    public void backLeavesFullscreenThenMinimizesThePanelThenAsksToExitAndThePanelsFollowTheEvents() throws Exception {
        System.setProperty("orion.interstitialEnabled", "false");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("maximizeMusicPlayer", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        // One second of looper time lets the panel open from the intent's extra.
        idle(1000);
        DraggablePanelManager panels = DraggablePanelManager.getInstance();
        View music = activity.findViewById(R.id.music_draggable_panel);
        View video = activity.findViewById(R.id.video_draggable_panel);

        // Opened from the player's notification, the music panel comes up once.
        assertEquals(View.VISIBLE, music.getVisibility());
        assertTrue(panels.isPanelExpanded());
        assertFalse(activity.getIntent().hasExtra("maximizeMusicPlayer"));
        // With the music panel expanded, the first back only minimizes it.
        activity.onBackPressed();
        idle(1000);
        assertFalse(panels.isPanelExpanded());
        // The panels follow bus events with no touch: maximize expands again, and stopping audio
        // hides the music panel altogether.
        EventBus.getInstance().post(new MaximizePlayerEvent());
        idle(1000);
        assertTrue(panels.isPanelExpanded());
        EventBus.getInstance().post(new AudioPlaybackStopEvent());
        idle(1000);
        assertEquals(View.GONE, music.getVisibility());

        MusicVideoEntry clip = new MusicVideoEntry();
        clip.id = "clip";
        clip.title = "Clip";
        // The clip points at the youtubeApiUrl catalog server that StartApp started in catalogs.
        clip.url = catalogs.getUrl("youtubeApiUrl") + "/media/clip/2048/clip.mp4";
        EventBus.getInstance().post(new OpenVideoPlayerEvent(activity, Collections.singletonList(clip), 0, true));
        idle(1000);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(panels.isPanelExpanded());
        activity.findViewById(R.id.VideoController_Fullscreen).performClick();
        assertTrue(panels.isFullscreen());

        // Back goes stepwise: it leaves fullscreen with the panel still expanded, then minimizes
        // with the video panel still visible, then asks to exit.
        activity.onBackPressed();
        idle(1000);
        assertFalse(panels.isFullscreen());
        assertTrue(panels.isPanelExpanded());
        activity.onBackPressed();
        idle(1000);
        assertFalse(panels.isPanelExpanded());
        assertEquals(View.VISIBLE, video.getVisibility());
        activity.onBackPressed();
        // Running only the tasks already queued is enough to show the dialog.
        idle(0);
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit Orion", exit.getTitleView().getText().toString());
        // The dialog only asks; the activity keeps running until the user answers.
        assertFalse(activity.isFinishing());
    }
}
