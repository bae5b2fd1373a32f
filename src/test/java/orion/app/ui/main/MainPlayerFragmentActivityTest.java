/*
 * Launches MainActivity repeatedly under Robolectric and checks its timed prompts, its banner and
 * interstitial ads, and the tracking of starts and exits. Settings reach the app as "orion."
 * system properties written by set(), which records each key so tearDown clears it; before each
 * test every server address points at a port that was just closed, so requests fail fast unless a
 * test points baseUrl elsewhere. Each launch is kept in launched for tearDown to close. Prompt
 * timing is driven by daysPass, which moves a stored first-launch time back rather than advancing
 * the clock.
 */
package orion.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ads.mediation.AdConfig;
import ads.mediation.AppSettings;
import orion.app.MainActivity;
import orion.app.R;
import orion.stubs.BackendServer;

/** The main screen's prompts (rate, share, exit, upgrade, options menu) and its banner and interstitial ads. */
@RunWith(RobolectricTestRunner.class)
public class MainPlayerFragmentActivityTest {
    /**
     * Milliseconds in one day as a long, so days * DAY in daysPass is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] SERVERS = {"baseUrl", "itunesApiUrl", "itunesRssUrl", "soundcloudApiUrl",
            "soundcloudApi2Url", "youtubeApiUrl", "helpUrl"};
    private final List<String> properties = new ArrayList<>();
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void pointServersAtAClosedPort() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port
        // nothing listens on, so connections are refused instead of hanging.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        for (String key : SERVERS) set(key, "http://127.0.0.1:" + socket.getLocalPort());
    }

    @After
    public void tearDown() {
        // pause, stop and destroy run in lifecycle order so each launched activity is torn down
        // before the next test.
        for (ActivityController<MainActivity> controller : launched) controller.pause().stop().destroy();
        for (String key : properties) System.clearProperty("orion." + key);
        // forceRate is a field on a shared singleton rather than a property, so it has to be reset
        // by hand.
        AppSettings.getInstance().forceRate = false;
    }

    private void set(String key, Object value) {
        // String.valueOf lets booleans and ints be passed: true becomes "true", 4 becomes "4".
        System.setProperty("orion." + key, String.valueOf(value));
        properties.add(key);
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        // Runs tasks already due without moving the clock, so dialogs posted during startup are
        // showing before the caller looks for them.
        idle(0);
        return controller.get();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Moves the recorded first launch of a prompt's preference file the given days back. */
    private static void daysPass(Context context, String prefs, int days) {
        SharedPreferences p = context.getSharedPreferences(prefs, 0);
        // Subtracting from the stored value makes the first launch look that many days older; with
        // days = 2 the time moves back 172,800,000 ms. A missing key reads as 0. commit writes at
        // once, so the next launch reads the new value.
        p.edit().putLong("date_firstlaunch", p.getLong("date_firstlaunch", 0) - days * DAY).commit();
    }

    /** The showing dialog with that title, or null. */
    private static MaterialDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the recorded list, so only ones still showing count,
            // matched by the text of their title view.
            if (d.isShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getTitleView() != null
                    && title.equals(((MaterialDialog) d).getTitleView().getText().toString())) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    /** The showing interstitial of an ad stand-in, or null. */
    private static Dialog ad() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // An interstitial is recognised by a TextView reading "Ad" as the first child of the
            // dialog's content view.
            ViewGroup content = d.isShowing() ? (ViewGroup) d.findViewById(android.R.id.content) : null;
            View label = content != null ? content.getChildAt(0) : null;
            if (label instanceof TextView && "Ad".equals(((TextView) label).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /** Whether the app has exited; an online exit first waits for the activity log's answer. */
    private static boolean exited(MainActivity activity) throws InterruptedException {
        // Polls up to 100 times, each a 50 ms sleep plus two seconds of looper time, because an
        // online exit waits on a network reply before the task moves back.
        for (int i = 0; i < 100 && !shadowOf(activity).isTaskMovedToBack(); i++) {
            Thread.sleep(50);
            idle(2);
        }
        return shadowOf(activity).isTaskMovedToBack();
    }

    private static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        // Runs the looper so the button's effect, such as a started activity, is in place before
        // the test reads it.
        idle(0);
    }

    @Test
    public void ratePromptShowsAfterItsDayAndRateNowOpensTheStorePageForGood() {
        set("trustedUser", true);
        MainActivity first = launch();
        // On the first launch the count is 1 and no time has passed, so the prompt stays away.
        assertNull(dialog("Rate Orion"));
        assertEquals(1, first.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Two days back plus a second launch meets the prompt's conditions, so it shows on this
        // launch.
        daysPass(first, "apprater", 2);
        MainActivity second = launch();
        assertEquals(2, second.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        click(dialog("Rate Orion"), DialogAction.POSITIVE);
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=orion.app", store.getDataString());

        // Once Rate Now is chosen the prompt does not come back, even 30 days later.
        daysPass(second, "apprater", 30);
        launch();
        assertNull(dialog("Rate Orion"));

        // A new version starts the count again.
        shadowOf(second.getPackageManager()).getInternalMutablePackageInfo("orion.app").versionName = "2.0";
        // A changed versionName makes this launch start the rate count again, so the prompt waits
        // its days once more before showing.
        launch();
        assertNull(dialog("Rate Orion"));
        daysPass(second, "apprater", 2);
        launch();
        assertNotNull(dialog("Rate Orion"));
    }

    @Test
    public void laterAsksAgainThreeDaysOnUnlessRatingIsForced() {
        set("trustedUser", true);
        MainActivity first = launch();
        // One day back is already enough for the prompt to show on the second launch.
        daysPass(first, "apprater", 1);
        MainActivity second = launch();
        click(dialog("Rate Orion"), DialogAction.NEGATIVE);
        assertNull(shadowOf(second).getNextStartedActivity());

        // Two days after Later is still short of the three it waits; two more, four in all, bring
        // it back.
        daysPass(first, "apprater", 2);
        launch();
        assertNull(dialog("Rate Orion"));
        daysPass(first, "apprater", 2);
        MainActivity later = launch();

        // With forceRate set, Later also opens the store page, and afterwards the prompt stays
        // away even 30 days on.
        AppSettings.getInstance().forceRate = true;
        click(dialog("Rate Orion"), DialogAction.NEGATIVE);
        assertEquals("market://details?id=orion.app", shadowOf(later).getNextStartedActivity().getDataString());
        daysPass(first, "apprater", 30);
        launch();
        assertNull(dialog("Rate Orion"));
    }

    @Test
    public void sharePromptShowsAfterThreeDaysAndShareOpensTheChooser() {
        set("trustedUser", true);
        MainActivity first = launch();
        // Two days are short of the share prompt's three; two more days, four in all, make it show
        // on the third launch.
        daysPass(first, "appsharer", 2);
        launch();
        assertNull(dialog("Share this app"));

        daysPass(first, "appsharer", 2);
        MainActivity third = launch();
        click(dialog("Share this app"), DialogAction.POSITIVE);
        Intent chooser = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I enjoy Orion"));
    }

    @Test
    public void theExitDialogExits() throws InterruptedException {
        set("interstitialEnabled", false);
        // Interstitials are off so the exit dialog leads straight to the exit with no ad in
        // between.
        MainActivity activity = launch();
        activity.onBackPressed();
        click(dialog("Exit Orion"), DialogAction.NEGATIVE);
        idle(2);
        // The negative button closes the dialog and the task stays in front.
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.onBackPressed();
        click(dialog("Exit Orion"), DialogAction.POSITIVE);
        idle(2);
        assertTrue(exited(activity));
    }

    @Test
    public void aReadyInterstitialShowsAndClosesBeforeATrustedUserExits() throws InterruptedException {
        set("trustedUser", true);
        MainActivity activity = launch();
        activity.onBackPressed();
        click(dialog("Exit Orion"), DialogAction.POSITIVE);
        // A trusted user gets an interstitial first, and the task moves back only once that ad is
        // dismissed.
        idle(2);
        Dialog ad = ad();
        assertNotNull(ad);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        ad.dismiss();
        idle(2);
        assertTrue(exited(activity));
    }

    @Test
    public void theUpgradeBoxShowsWhenScheduledAndFromTheMenu() {
        set("interstitialEnabled", false);
        MainActivity activity = launch();
        // The upgrade box is due 300 seconds after launch: 299 seconds show nothing and one more
        // second shows it.
        idle(299);
        assertNull(dialog("Upgrade to Pro"));
        idle(1);
        click(dialog("Upgrade to Pro"), DialogAction.POSITIVE);
        assertEquals("market://details?id=orion.app", shadowOf(activity).getNextStartedActivity().getDataString());

        // The menu entry offers the same box on demand, after the scheduled one has been answered.
        assertTrue(activity.menu.findItem(R.id.MainActivity_Menu_UpgradePro).isVisible());
        activity.menu.performIdentifierAction(R.id.MainActivity_Menu_UpgradePro, 0);
        idle(0);
        assertNotNull(dialog("Upgrade to Pro"));
    }

    @Test
    public void eachAdvertiserPlacesItsBannerAndShowsAnInterstitialThatCloses() {
        // Pairs of advertiser property value and expected banner class; advertiser 4 is listed
        // twice so a second launch of MainActivity in the same process is checked too.
        Object[][] advertisers = {{1, com.google.android.gms.ads.AdView.class},
                {4, com.imkttb.nrfjzp212878.AdView.class}, {5, com.mopub.mobileads.MoPubView.class},
                {4, com.imkttb.nrfjzp212878.AdView.class}};
        for (Object[] advertiser : advertisers) {
            set("advertiser", advertiser[0]);
            MainActivity activity = launch();
            ViewGroup container = (ViewGroup) activity.findViewById(R.id.AdViewContainer);
            assertEquals(View.VISIBLE, container.getVisibility());
            // The banner is the container's last child.
            ViewGroup banner = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
            assertEquals(advertiser[1], banner.getClass());
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

            // One interstitial, on this activity, also in AirPush's later MainActivity of the process.
            Dialog ad = ad();
            assertNotNull("interstitial of advertiser " + advertiser[0], ad);
            // The interstitial must belong to this launch's activity, not an earlier one already
            // destroyed.
            assertSame(activity, ((ContextWrapper) ad.getContext()).getBaseContext());
            ad.dismiss();
            idle(0);
            assertNull(ad());

            // A preloaded interstitial shown later tells its caller shown, then closed.
            AdConfig.getInstance().loadAd(activity);
            idle(0);
            final List<String> heard = new ArrayList<>();
            AdConfig.getInstance().showInterstitial(activity, new AdConfig.AdCallback() {
                @Override public void onAdLoaded() { heard.add("shown"); }
                @Override public void onAdClosed() { heard.add("closed"); }
                @Override public void onAdFailed() { heard.add("failed"); }
            });
            ad().dismiss();
            idle(0);
            assertEquals("advertiser " + advertiser[0], Arrays.asList("shown", "closed"), heard);
            // Destroys this launch at once so the next advertiser's interstitial cannot attach to
            // it, removing it from launched so tearDown does not destroy it twice.
            launched.remove(0).pause().stop().destroy();
        }
    }

    @Test
    public void anAirPushBannerThatLoadsNoAdTakesNoRoom() {
        set("advertiser", 4);
        MainActivity activity = launch();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.AdViewContainer);
        com.imkttb.nrfjzp212878.a.a(0); // the SDK serves no ad
        try {
            // After releaseAd and a looper run the container's last child must be GONE, taking no
            // room, rather than an empty visible banner.
            AdConfig.getInstance().releaseAd(activity);
            idle(0);
            assertEquals(View.GONE, container.getChildAt(container.getChildCount() - 1).getVisibility());
        } finally {
            com.imkttb.nrfjzp212878.a.a(Integer.parseInt(AppSettings.getInstance().getAirpushApiKey()));
        }
    }

    @Test
    public void anOnlineStartIsTrackedAndAnOnlineExitIsLoggedBeforeItFinishes() throws Exception {
        // Port 0 picks a free port; baseUrl is then pointed at this server so the start and the
        // exit's activity log can reach it.
        BackendServer backend = BackendServer.start(0);
        set("baseUrl", backend.getBaseUrl());
        set("interstitialEnabled", false);
        MainActivity activity = launch();
        List<Map<String, String>> hits = MainActivity.tracker.getHits();
        // The newest hit is the one this launch sent.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("UA-000000-1", hit.get("&tid"));
        assertEquals("Open", hit.get("&ea"));
        assertEquals(MainActivity.class.getName(), hit.get("&el"));

        activity.onBackPressed();
        click(dialog("Exit Orion"), DialogAction.POSITIVE);
        assertTrue(exited(activity));
        // The exit has completed only after an Exit row was stored on the server.
        assertTrue(backend.rows("activities").stream().anyMatch(a -> "Exit".equals(a.get("action"))));
        backend.stop();
    }
}
