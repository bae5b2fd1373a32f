/*
 * Drives server push messages end to end under Robolectric: a message is broadcast the way GCM
 * delivers it, the service the receiver starts is run by hand, and the resulting status events,
 * notifications, dialogs, started activities and backend rows are checked. Each test starts signed
 * in, with the main screen set up, this device's installation stored on the replacement backend,
 * and the test registered on the event bus. Opening a notification hands its saved intent to the
 * running main screen through newIntent. The installations table, the device token and the events
 * list are shared by the helpers and the assertions.
 */
package orion.app.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ads.mediation.AlbumDetailFragment;
import ads.mediation.AppSettings;
import ads.mediation.SongsFragment;
import ads.mediation.EventBus;
import ads.mediation.GroupDetailFragment;
import ads.mediation.InstallationService;
import ads.mediation.LoginManager;
import ads.mediation.NetworkMonitor;
import ads.mediation.NewsDetailFragment;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.PostDetailFragment;
import ads.mediation.Subscribe;
import ads.mediation.UserSession;
import orion.app.MainActivity;
import orion.app.R;
import orion.app.testing.BackendRule;
import orion.app.ui.login.userblocking.UserBlockingActivity;
import orion.app.ui.photo.PhotoAlbumFragment;
import orion.app.ui.photo.PhotoAlbumViewActivity;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.photo.model.PhotoEntry;

/**
 * Events arrive on the main looper, so every wait here runs that looper rather than sleeping.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the two subscriber methods below; tests read only the first entry, so loops clear
     * it before each push.
     */
    private final List<Object> events = new ArrayList<>();
    private ActivityController<MainActivity> main;
    /**
     * Read only once the installation row exists, so it holds the token the backend was given.
     */
    private String token;

    @Subscribe public void status(AppStatusInfo event) {
        events.add(event);
    }

    @Subscribe public void video(OpenVideoPlayerEvent event) {
        events.add(event);
    }

    /**
     * The order matters: sign in first, then start the main screen and wait for the installation
     * row, and only then register for events, so status posts from startup are not recorded in
     * events.
     */
    @Before
    public void startSignedIn() throws Exception {
        // The monitor is one per process; this test's application gets its own, online.
        Field instance = NetworkMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A one-element array serves as a holder the lambda may write to, since captured locals
        // must be effectively final.
        boolean[] loggedIn = {false};
        LoginManager.getInstance().init((ok, th) -> loggedIn[0] = ok);
        // BackendRule.await runs the main looper every 10 ms until the flag is set, and fails with
        // "timed out" after 10 seconds.
        BackendRule.await(() -> loggedIn[0]);

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Registration is done only when a row keyed by the signed-in user's id shows up in
        // installations.
        BackendRule.await(() -> installation() != null);
        token = AppSettings.getInstance().getDeviceToken();
        EventBus.getInstance().register(this);
    }

    @After
    public void unregister() {
        // Unregistering before the screen is destroyed keeps later posts out of this instance's
        // events list.
        EventBus.getInstance().unregister(this);
        main.pause().stop().destroy();
    }

    /**
     * A linear scan that returns the first row whose userId equals the session's. It returns null
     * when there is none, which is what the await in setup polls on.
     */
    private Map<String, Object> installation() {
        for (Map<String, Object> row : backend.server.rows("installations")) {
            if (UserSession.getInstance().getUserId().equals(row.get("userId"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Sends the message as GCM delivers it and runs the service the receiver starts.
     */
    private void deliver(String... keysAndValues) throws Exception {
        JSONObject message = new JSONObject();
        // The arguments are read as key, value pairs; for example ("t", "Album", "id", "1001")
        // becomes {"t":"Album","id":"1001"}. An odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message.toString()));
        // Idling runs the receiver. Robolectric only records the service it starts, so the test
        // pulls that intent off the queue, checks its target, and runs the service itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Runs whatever the service posted back to the main thread, such as notifications and bus
        // events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The notifications shown, oldest first.
     */
    private List<Notification> notifications() {
        List<StatusBarNotification> shown = Arrays.asList(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications());
        // Sorted by notification id, so index 0 is the lowest id and the order does not depend on
        // the manager's list.
        shown.sort(Comparator.comparingInt(StatusBarNotification::getId));
        return shown.stream().map(StatusBarNotification::getNotification).collect(Collectors.toList());
    }

    private void openNotification() {
        // The highest id, which is the latest push. With no notification this indexes -1 and
        // throws.
        openNotification(notifications().size() - 1);
    }

    /**
     * Opens a notification as the user does: the running main screen gets its intent.
     */
    private void openNotification(int index) {
        // The pending intent's saved intent must target MainActivity. It goes to the existing
        // screen, and a second of looper time lets delayed work from it run.
        Intent intent = shadowOf(notifications().get(index).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The dialog with that title that the main screen shows (other tests' screens may still listen).
     */
    private MaterialDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            // Dialog contexts may be wrappers, so each one is unwrapped until it reaches the main
            // screen or a context that is not a wrapper.
            while (owner instanceof ContextWrapper && owner != main.get()) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only a showing MaterialDialog owned by this test's screen with an exactly equal
            // title matches. Null lets callers poll inside await.
            if (owner == main.get() && d.isShowing() && d instanceof MaterialDialog
                    && title.equals(((MaterialDialog) d).getTitleView().getText().toString())) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Null when the dialog has no view with that id.
        return view != null ? view.getText().toString() : null;
    }

    @Test
    public void registrationStoresTheTokenAndUpdatesTheInstallation() throws Exception {
        assertNotNull(token);
        // The stored token must equal what registering with the configured sender id returns.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.gcm_sender_id)), token);
        Map<String, Object> row = installation();
        assertEquals(token, row.get("deviceToken"));
        assertEquals(AppSettings.getInstance().getAppId(), row.get("appId"));
        assertEquals("android", row.get("deviceType"));
    }

    @Test
    public void aBlockingCommandOpensTheBlockingScreen() throws Exception {
        // A command push produces the blocked status as the first event, starts
        // UserBlockingActivity, finishes the main screen and posts no notification.
        deliver("nt", "s", "a", "s", "t", "rs", "v", "blocked", "dt", token);

        assertEquals(AppStatusInfo.ST_BLOCKED_USER, ((AppStatusInfo) events.get(0)).code);
        assertEquals(UserBlockingActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNotificationIsPostedWithItsExtrasAndOpeningItOpensTheAlbum() throws Exception {
        deliver("t", "Album", "id", "1001", "a", "Show", "m", "A new album", "dt", token);
        // A later push does not change what the first notification opens.
        deliver("t", "News", "id", "n1", "a", "Show", "m", "News", "dt", token);

        // Index 0 is the first push (the album), even though the news push came after it.
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals("A new album", shadowOf(notification).getContentText().toString());
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(content.getBooleanExtra("orion_push_intent", false));
        // The content intent carries the push flag and a GcmResponse whose messageId is the pushed
        // id.
        assertEquals("1001", ((GcmResponse) content.getParcelableExtra("extras")).messageId);

        openNotification(0);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SimpleFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AlbumDetailFragment.class, opened.getSerializableExtra("frmtClzz"));
        assertEquals("1001", ((AlbumEntry) opened.getParcelableExtra("mAlbum")).id);
        // The default passed is true, so this fails both when the extra is true and when it is
        // missing.
        assertFalse(opened.getBooleanExtra("playAfterLoad", true));
    }

    @Test
    public void openingAVideoPushPlaysTheVideo() throws Exception {
        deliver("t", "MusicVideo", "id", "v1", "a", "Play", "m", "Watch", "dt", token);
        openNotification();

        // The player event may come after further main-thread work, so the test polls for up to 10
        // seconds.
        BackendRule.await(() -> !events.isEmpty());
        OpenVideoPlayerEvent event = (OpenVideoPlayerEvent) events.get(0);
        assertEquals("v1", event.videos.get(0).id);
    }

    @Test
    public void aPopupShowsItsMessage() throws Exception {
        deliver("t", "text", "a", "Popup", "m", "Concert tonight", "dt", token);
        openNotification();

        // The popup's text is read from the latest dialog's standard message view.
        assertEquals("Concert tonight", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void eachCommandPostsItsStatus() throws Exception {
        // action, category, payload -> code, value; the role update hands its payload on as the session
        String[][] commands = {{"s", "v", "11", "1", "0"}, {"s", "v", "10", "0", "0"}, {"u", "v", "12", "2", "0"},
                {"u", "v", "x", "0", "0"}, {"d", "v", "", "3", "0"}, {"c", "v", "", "4", "0"}, {"s", "quc", "42", "6", "42"},
                {"s", "bul", "7", "7", "7"}, {"s", "rs", "joined", "9", "0"}, {"s", "rs", "queued", "0", "0"},
                {"s", "r", "session-2", "5", "0"}};
        for (String[] command : commands) {
            events.clear();
            // The token is sent upper-cased, so each row also checks that the dt comparison is not
            // case-sensitive.
            deliver("nt", "S", "a", command[0], "t", command[1], "v", command[2], "dt", token.toUpperCase());
            AppStatusInfo status = (AppStatusInfo) events.get(0);
            // The failure message is category plus payload (for example "rs joined"), which names
            // the row that broke.
            assertEquals(command[1] + command[2], Integer.parseInt(command[3]), status.code);
            assertEquals(Integer.parseInt(command[4]), status.value);
        }
        assertEquals("session-2", UserSession.getInstance().getUserToken());

        events.clear();
        // The same fields without an "a" key yield neither an event nor a notification.
        deliver("nt", "s", "t", "v", "v", "11", "dt", token);
        assertTrue(events.isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void eachContentPushOpensItsScreen() throws Exception {
        // type, id -> the fragment shown and the extra that carries the id
        Object[][] routes = {{"News", "n1", NewsDetailFragment.class, "newsId"}, {"Post", "po1", PostDetailFragment.class, "postId"},
                {"Group", "gr1", GroupDetailFragment.class, "groupId"}, {"PhotoAlbum", "al1", PhotoAlbumFragment.class, "albumId"},
                {"Song", "s1", SongsFragment.class, "songId"}};
        for (Object[] route : routes) {
            // Notifications pile up across the loop; openNotification always opens the newest,
            // which is this route's.
            deliver("t", (String) route[0], "id", (String) route[1], "a", "Show", "dt", token);
            openNotification();
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(route[2], opened.getSerializableExtra("frmtClzz"));
            assertEquals(route[1], opened.getStringExtra((String) route[3]));
        }

        deliver("t", "Photo", "id", "ph2", "a", "Show", "dt", token);
        openNotification();
        // The photo viewer is started after further looper work, so the test waits for a started
        // activity instead of reading it at once.
        BackendRule.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PhotoAlbumViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The photo list travels under the key "PhotoViewerActivity"; its first entry is the
        // pushed photo.
        List<PhotoEntry> photos = viewer.getParcelableArrayListExtra("PhotoViewerActivity");
        assertEquals("ph2", photos.get(0).id);
    }

    @Test
    public void aSeriesAsksWhichEpisodeToPlay() throws Exception {
        List<Map<String, Object>> episodes = new ArrayList<>();
        for (String title : new String[]{"Part 1", "Part 2"}) {
            Map<String, Object> episode = new HashMap<>();
            episode.put("title", title);
            episodes.add(episode);
        }
        // Giving v1 two episodes on the server is what makes opening the push show a sheet instead
        // of playing right away.
        backend.server.find("musicVideos", "v1").put("episodes", episodes);
        deliver("t", "MusicVideo", "id", "v1", "a", "Play", "dt", token);
        openNotification();

        GridView[] sheet = {null};
        BackendRule.await(() -> {
            // Keeps the grid of the last showing dialog that has one; dialogs without it leave the
            // previous find in place.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                sheet[0] = d.isShowing() ? d.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview) : sheet[0];
            }
            return sheet[0] != null;
        });
        GridView grid = sheet[0];
        int second = -1;
        // Records the cell whose title is "Part 2" and stays -1 if there is none, in which case
        // getChildAt(-1) gives null and the click fails.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(com.cocosw.bottomsheet.R.id.bs_list_title);
            second = title != null && "Part 2".contentEquals(title.getText()) ? i : second;
        }
        grid.performItemClick(grid.getChildAt(second), second, grid.getAdapter().getItemId(second));
        shadowOf(Looper.getMainLooper()).idle();
        OpenVideoPlayerEvent event = (OpenVideoPlayerEvent) events.get(0);
        assertEquals("v1", event.videos.get(0).id);
        // Picking the second episode yields position 1 in the player event.
        assertEquals(1, event.position);
    }

    @Test
    public void aLinkPushOpensTheLink() throws Exception {
        // A link push opens its url in an ACTION_VIEW intent, not in an app screen.
        deliver("t", "text", "a", "Link", "url", "https://news.example.com/n1", "dt", token);
        openNotification();

        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example.com/n1", opened.getDataString());
    }

    @Test
    public void rateAndSharePushesShowTheirPrompts() throws Exception {
        String rateTitle = String.format(app.getString(R.string.APPIRATER_MESSAGE_TITLE), app.getString(R.string.app_name));
        boolean download = AppSettings.getInstance().isDownloadAllowed();
        // The expected share title and text depend on whether downloads are allowed, so both come
        // from the same setting the app reads.
        String shareTitle = app.getString(download ? R.string.share_app_title : R.string.share_app_title_2);
        String shareText = app.getString(download ? R.string.share_app_yes : R.string.share_app_yes_2);
        for (String[] push : new String[][]{{"Rate", rateTitle, app.getString(R.string.rate_description)}, {"Share", shareTitle, shareText}}) {
            deliver("t", "App", "a", push[0], "dt", token);
            // The newest notification's text is the prompt's description.
            assertEquals(push[2], shadowOf(notifications().get(notifications().size() - 1)).getContentText().toString());
            // Shown as it arrives, and again from the notification.
            dialog(push[1]).dismiss();
            // The prompt shown on arrival is dismissed first, so the check below can only pass if
            // opening the notification shows it again.
            openNotification();
            assertNotNull(dialog(push[1]));
        }
    }

    @Test
    public void anAppPushOffersTheOtherAppFromItsConfig() throws Exception {
        // The id names a config entry on the backend whose store package the offer links to.
        deliver("t", "App", "id", "orion-football", "a", "Show", "m", "Goals every night", "dt", token);
        openNotification();
        BackendRule.await(() -> dialog(app.getString(R.string.new_app_description)) != null);

        MaterialDialog offer = dialog(app.getString(R.string.new_app_description));
        assertEquals("Goals every night", offer.getContentView().getText().toString());
        // Accepting the offer opens the store page and records an activity row on the backend for
        // the pushed id.
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=orion.football", store.getDataString());
        BackendRule.await(() -> backend.server.rows("activities").stream().anyMatch(a -> "orion-football".equals(a.get("objectId"))));
    }

    @Test
    public void anAppDownloadIsKeptInTheAppsOwnFolderAndInstalledFromThere() throws Exception {
        // Calls the downloader directly against the replacement server's apps path, without a
        // push.
        new PushActionHandler(main.get()).downloadApk(backend.server.getBaseUrl() + "/apps");
        BackendRule.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);

        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK must sit directly in the screen's cache directory and must not be empty.
        assertEquals(main.get().getCacheDir().getPath(), apk.getParent());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aPushForAnotherDevicesTokenIsDropped() throws Exception {
        // An extra installation holding another device's token, which the app is expected to
        // delete.
        Map<String, Object> stale = new HashMap<>();
        stale.put("id", "old-installation");
        stale.put("deviceToken", "another-device");
        backend.server.rows("installations").add(stale);

        deliver("nt", "s", "a", "s", "t", "rs", "v", "blocked", "dt", "another-device");
        deliver("t", "Album", "id", "1001", "a", "Show", "dt", "another-device");
        // This third push has no dt key at all and must be dropped as well.
        deliver("t", "Album", "id", "1001", "a", "Show");

        assertTrue(events.isEmpty());
        assertTrue(notifications().isEmpty());
        assertFalse(main.get().isFinishing());
        // The stale token's record goes; this installation's stays as it is.
        BackendRule.await(() -> backend.server.find("installations", "old-installation") == null);
        assertEquals(token, installation().get("deviceToken"));
    }

    @Test
    public void aPushForAnotherDevicesTokenIsDroppedAfterAStartWithoutANetwork() throws Exception {
        // A new process whose main screen starts offline, so it has not registered for pushes.
        main.pause().stop().destroy();
        Field service = InstallationService.class.getDeclaredField("instance");
        service.setAccessible(true);
        service.set(null, null);
        // With no active network the new screen never registers this device, so the token check
        // has to work without a fresh registration.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> stale = new HashMap<>();
        stale.put("id", "old-installation");
        stale.put("deviceToken", "old-phone-token");
        backend.server.rows("installations").add(stale);

        // Only the stale token is sent here; the test expects the same outcome as when online:
        // nothing shown, the screen kept, and the stale row deleted.
        deliver("t", "Album", "id", "1001", "a", "Show", "dt", "old-phone-token");

        assertTrue(events.isEmpty());
        assertTrue(notifications().isEmpty());
        assertFalse(main.get().isFinishing());
        BackendRule.await(() -> backend.server.find("installations", "old-installation") == null);
    }
}
