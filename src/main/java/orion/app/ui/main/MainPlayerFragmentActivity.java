/*
 * Runs the main player screen and drives a recurring interstitial cycle around it. The cycle
 * starts in onCreate, where loadInterstitialAd asks AdConfig to show an ad with adListener. That
 * listener's loaded callback schedules the next load after the interval from settings, and its
 * failure callback retries after 5 seconds. The timer and task fields hold the one pending load,
 * which cancelScheduledAd clears. Back presses lead through an optional interstitial to a
 * non-cancelable exit dialog; exitApp then logs the exit when online, and finishApp sends the task
 * to the background and releases the ads.
 */
package orion.app.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import ads.mediation.ActivityLogger;
import ads.mediation.AdConfig;
import ads.mediation.AppLog;
import ads.mediation.NotificationApi;
import ads.mediation.NotificationCenter;
import ads.mediation.AdType;
import ads.mediation.AppComponents;
import ads.mediation.AppSettings;
import ads.mediation.DeviceCountry;
import ads.mediation.DrawableHelper;
import ads.mediation.InterstitialAdPresenter;
import ads.mediation.NotificationCountResult;
import ads.mediation.RateAppPrompt;
import ads.mediation.EntryCallback;
import ads.mediation.SharePrompt;
import ads.mediation.UpgradeBox;

import java.util.Timer;
import java.util.TimerTask;

import orion.app.R;
import orion.app.library.notificationbadge.NotificationActionView;
import orion.app.player.DraggablePanelManager;
import orion.lib.core.BaseFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.core.receiver.NetworkStateReceiver;

public class MainPlayerFragmentActivity extends SimpleFragmentActivity {
    protected Handler uiHandler = new Handler();
    protected BaseFragment currentFragment;
    private InterstitialAdPresenter backHandler;
    public Spinner navSpinner;
    protected NotificationActionView notificationBadge;
    protected int notificationCount;
    private NotificationApi notificationApi;
    protected boolean interstitialShown;
    protected Handler adHandler = new Handler();
    /**
     * adTimer and adTimerTask together hold the single pending interstitial load;
     * scheduleInterstitial replaces both and cancelScheduledAd nulls both.
     */
    protected Timer adTimer;
    protected TimerTask adTimerTask;
    private MaterialDialog exitDialog;
    private com.imkttb.nrfjzp212878.e adLoader;
    /**
     * Shared callback that keeps the recurring interstitial going, since every load either
     * schedules the next one or retries.
     */
    AdConfig.AdCallback adListener = new AdConfig.AdCallback() {
        @Override
        public void onAdLoaded() {
            AppLog.log("Interstitial Ad loaded");
            // Success starts the wait for the next ad; for example, an interval of 60 from
            // settings means the next load comes in 60 seconds.
            scheduleNextInterstitial();
        }

        @Override
        public void onAdClosed() {
            AppLog.log("Interstitial Ad closed");
            // After the ad closes, the music fragment is refreshed only when the player panel is
            // expanded; a collapsed panel is left as it is.
            if (DraggablePanelManager.getInstance().isPanelExpanded()) {
                DraggablePanelManager.getInstance().refreshMusicFragment();
            }
        }

        @Override
        public void onAdFailed() {
            AppLog.log("Interstitial Ad failed");
            // A failure retries after 5 seconds instead of waiting the full interval from
            // settings.
            scheduleInterstitial(5); // 5 sec
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // preloadAd runs before super.onCreate, so the ad config is set up before the base class
        // builds the screen.
        preloadAd();
        super.onCreate(savedInstanceState);
        // Because the presenter is created here, every back press after onCreate goes through it
        // in handleBackPress.
        backHandler = new InterstitialAdPresenter(this);
        toolbar.setBackgroundResource(R.drawable.bg_action_bar_under_line);
        // advertiser 4: airpush
        if (AppSettings.getInstance().getAdvertiser() == 4) {
            adLoader = new com.imkttb.nrfjzp212878.e(this);
            adLoader.a(this);
        }
        // Trusted users wait one full interval before their first interstitial, while other users
        // get a load request right away.
        if (AppSettings.getInstance().isTrustedUser()) {
            scheduleNextInterstitial();
        } else {
            loadInterstitialAd();
        }
        navSpinner = (Spinner) toolbar.findViewById(R.id.spinnerNav);
        if(navSpinner != null){
            navSpinner.setVisibility(View.GONE);
        }
        // The rate and share prompts start only for trusted users, and each is keyed to both the
        // version code and the version name.
        if (AppSettings.getInstance().isTrustedUser()) {
            RateAppPrompt.setTrackVersionCode(true);
            RateAppPrompt.setTrackVersionName(true);
            RateAppPrompt.onLaunch(this);
            SharePrompt.setTrackVersionCode(true);
            SharePrompt.setTrackVersionName(true);
            SharePrompt.onLaunch(this);
        }
        DeviceCountry.fetchTopCountries(this);
    }

    @Override
    public void onDestroy() {
        // Ads are destroyed and the pending timer is cancelled before the base teardown, so no
        // timer task posts a load into a destroyed activity.
        cleanupAds();
        super.onDestroy();
        // A dialog still on screen is dismissed here so it does not outlive its window.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        UpgradeBox.getInstance().dismiss();
    }
    @Override
    protected int getLayout() {
        // The bongda layout is used for BongDaLayout1, YouTubeDLLayout1 and any Musy layout; every
        // other layout id gets the main player layout.
        return !AppSettings.getInstance().getLayoutId().equalsIgnoreCase("BongDaLayout1") && !AppSettings.getInstance().getLayoutId().equalsIgnoreCase("YouTubeDLLayout1") && !AppSettings.getInstance().isMusyLayout() ? R.layout.main_player_activity : R.layout.main_bongda_activity;
    }

    public void updateAdView() {
        ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.AdViewContainer);
        if (adViewContainer != null) {
            // The container is hidden when banners are disabled, and also by the final else when
            // the selected advertiser has no usable ids.
            if (!AppSettings.getInstance().isBannerEnabled()) {
                adViewContainer.setVisibility(View.GONE);
            } else {
                adViewContainer.setVisibility(View.VISIBLE);
                // advertiser 4: airpush, 1: admob, 5: mopub
                if (AppSettings.getInstance().getAdvertiser() == 4 && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushAppId()) && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushApiKey())) {
                    AdConfig.getInstance().init(AdType.AIRPUSH, AppSettings.getInstance().getAirpushApiKey(), AppSettings.getInstance().getAirpushAppId());
                    final View bannerView = AdConfig.getInstance().createAdView(this);
                    if (bannerView != null) {
                        adViewContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AdConfig.getInstance().releaseAd(this);
                    }
                } else if (AppSettings.getInstance().getAdvertiser() == 1 && !TextUtils.isEmpty(AppSettings.getInstance().getAdmobBannerId())) {
                    AdConfig.getInstance().init(AdType.ADMOD, AppSettings.getInstance().getAdmobBannerId(), AppSettings.getInstance().getAdmobInterstitialId());
                    final View bannerView = AdConfig.getInstance().createAdView(this);
                    if (bannerView != null) {
                        adViewContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AdConfig.getInstance().releaseAd(this);
                    }
                } else if (AppSettings.getInstance().getAdvertiser() == 5 && !TextUtils.isEmpty(AppSettings.getInstance().getMopubBannerAdUnitId())) {
                    AdConfig.getInstance().init(AdType.MOPUB, AppSettings.getInstance().getMopubBannerAdUnitId(), AppSettings.getInstance().getMopubInterstitialAdUnitId());
                    final View bannerView = AdConfig.getInstance().createAdView(this);
                    if (bannerView != null) {
                        adViewContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        AdConfig.getInstance().releaseAd(this);
                    }
                } else {
                    adViewContainer.setVisibility(View.GONE);
                }
            }
        }
    }
    public void scheduleNextInterstitial() {
        // The delay comes from settings in seconds and replaces any pending load.
        scheduleInterstitial(AppSettings.getInstance().getNextInterstitialTime());
    }
    public void loadInterstitialAd() {
        // When interstitials are disabled, nothing is requested and adListener never fires, so the
        // recurring schedule stops here.
        if(!AppSettings.getInstance().isInterstitialEnabled()) {
            AppLog.log("Interstitial ad is disable on server");
            return;
        } else {
            // The three branches make the same call and differ only in which ids must be present.
            // When none matches, no request is made and the cycle stops as well.
            if (AppSettings.getInstance().getAdvertiser() == 4 && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushAppId()) && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushApiKey())) {
                AdConfig.getInstance().showInterstitial(this,adListener);
            } else if (AppSettings.getInstance().getAdvertiser() == 1 && !TextUtils.isEmpty(AppSettings.getInstance().getAdmobInterstitialId())) {
                AdConfig.getInstance().showInterstitial(this,adListener);
            } else if (AppSettings.getInstance().getAdvertiser() == 5 && !TextUtils.isEmpty(AppSettings.getInstance().getMopubInterstitialAdUnitId())) {
                AdConfig.getInstance().showInterstitial(this,adListener);
            }
        }

    }

    @Override
    public void onCleanup() {
        cleanupAds(); // cleanup ads
        super.onCleanup();
    }

    @Override
    protected boolean usesDrawer() {
        return false;
    }

    @Override
    protected void onExitRequested() {
        handleBackPress();
    }

    public boolean isInterstitialReady() {
        // Both the trusted flag and the interstitial switch must be on; otherwise no ad is shown
        // on the exit path, even if one is cached.
        if (AppSettings.getInstance().isTrustedUser() && AppSettings.getInstance().isInterstitialEnabled()) {
            return AdConfig.getInstance().isAdReady(this);
        }
        return false;
    }

    public void showExitAdThenDialog() {
        // try to show interstitial
        final boolean canShowAd = isInterstitialReady();
        // Whether the ad closes or fails, the exit dialog follows, so the user reaches it in every
        // case.
        if (canShowAd) {
            AdConfig.getInstance().showInterstitialThen(this, new AdConfig.AdCallback() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // ad is closed, now show dialog
                    MainPlayerFragmentActivity.this.showExitDialog();
                }

                @Override
                public void onAdFailed() {
                    // failed ad, now show dialog
                    MainPlayerFragmentActivity.this.showExitDialog();
                }
            });
        } else {
            showExitDialog();
        }
    }

    protected void preloadAd() {
        if (AppSettings.getInstance().isInterstitialEnabled()) {
            // Only the second and third branches call loadAd; the first one only initialises
            // AdConfig with its key and id.
            if (AppSettings.getInstance().getAdvertiser() == 4 && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushAppId()) && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushApiKey())) {
                AdConfig.getInstance().init(AdType.AIRPUSH, AppSettings.getInstance().getAirpushApiKey(), AppSettings.getInstance().getAirpushAppId());
            } else if (AppSettings.getInstance().getAdvertiser() == 1 && !TextUtils.isEmpty(AppSettings.getInstance().getAdmobInterstitialId())) {
                AdConfig.getInstance().init(AdType.ADMOD, AppSettings.getInstance().getAdmobBannerId(), AppSettings.getInstance().getAdmobInterstitialId());
                AdConfig.getInstance().loadAd(this);
            } else if (AppSettings.getInstance().getAdvertiser() == 5 && !TextUtils.isEmpty(AppSettings.getInstance().getMopubInterstitialAdUnitId())) {
                AdConfig.getInstance().init(AdType.MOPUB, AppSettings.getInstance().getMopubBannerAdUnitId(), AppSettings.getInstance().getMopubInterstitialAdUnitId());
                AdConfig.getInstance().loadAd(this);
            }
        }
    }

    public void showCachedInterstitial() {
        // Nothing happens when no ad is cached, and the callbacks below only log.
        if (AdConfig.getInstance().isAdReady(this)) {
            AppLog.log("Will show cached interstitial ad");
            AdConfig.getInstance().showInterstitialThen(this, new AdConfig.AdCallback() {
                @Override
                public void onAdLoaded() {
                    AppLog.log("on loaded cached interstitial ad");
                }

                @Override
                public void onAdClosed() {
                    AppLog.log("on closed cached interstitial ad");
                }

                @Override
                public void onAdFailed() {
                    AppLog.log("on failed cached interstitial ad");
                }
            });
        }
    }

    /**
     * cancelScheduledAd removes this runnable from adHandler together with the timer, so a posted
     * display is dropped as well.
     */
    private Runnable showCachedAdRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.log("Will show cached interstitial ad");
            showCachedInterstitial();
        }
    };

    private void cleanupAds() {
        // Both steps are needed: AdConfig is destroyed, and the schedule is cancelled so that no
        // later timer task calls loadInterstitialAd again.
        AdConfig.getInstance().destroy();
        cancelScheduledAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setupOptionsMenu runs even when menu is null.
        setupOptionsMenu();
        if (menu != null) {
            // Musy layouts choose a menu by hasProVersion, then give the upgrade item a lock icon
            // if that menu contains it. All other layouts inflate nothing, so the menu stays
            // empty.
            if (AppSettings.getInstance().isMusyLayout()) {
                if (AppSettings.getInstance().hasProVersion()) {
                    getMenuInflater().inflate(R.menu.main_playing_option_menu_free, menu);
                } else {
                    getMenuInflater().inflate(R.menu.main_playing_option_menu, menu);
                }
                MenuItem menuItem = menu.findItem(R.id.MainActivity_Menu_UpgradePro);
                if (menuItem != null) {
                    menuItem.setIcon(DrawableHelper.getIcon(this, R.drawable.ic_lock_outline_black_24dp));
                }
            } else if (!AppSettings.getInstance().isYouTubeDLLayout() && AppSettings.getInstance().isExtendedLayout()) {
            }
        }
        // Always returns true, so the menu is shown whatever was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        BaseFragment fragment = getActiveFragment();
        // Home goes to the active fragment first; if the fragment does not handle it, the later
        // branches still get a chance.
        if (item.getItemId() == android.R.id.home && fragment != null && fragment.onHomePressed()) {
            ret = true;
        } else if (item.getItemId() == R.id.MainActivity_Menu_UpgradePro) {
            // A zero delay asks the upgrade box to appear without waiting.
            UpgradeBox.getInstance().scheduleShowAfter(0L);
        } else if (fragment != null && fragment.onMenuItemSelected(item)) {
            ret = true;
        } else {
            // Returning false tells the framework that the item was not handled here.
            ret = false;
        }
        return ret;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    protected void fetchNotificationCount() {
        // The API client is created once and registered globally for later calls.
        if (notificationApi == null) {
            notificationApi = new NotificationApi(AppComponents.getInstance().getApiClient());
            NotificationCenter.setup(notificationApi);
        }
        // The count is fetched for this app id on every call; only the client setup above happens
        // once.
        NotificationCenter.getInstance().fetchUnreadCount(AppSettings.getInstance().getAppId(), new EntryCallback<NotificationCountResult>() {
            @Override
            public void onSuccess(final NotificationCountResult response) {
                notificationCount = response.count;
                // The badge is optional; when it is absent, the count is still kept in
                // notificationCount.
                if (notificationBadge != null) {
                    notificationBadge.setCount(notificationCount);
                }
            }

            @Override
            public void onError(final Throwable error) {
            }
        });
    }

    /**
     * schedule loading of an interstitial ad with delay from now
     */

    private void scheduleInterstitial(int delaySeconds) {
        // Cancelling first guarantees at most one pending load, because each call builds a new
        // task and a new Timer.
        cancelScheduledAd();
        createAdTimerTask();
        adTimer = new Timer();
        // Seconds become milliseconds, so 5 gives 5000. The product is computed in int arithmetic
        // before it is widened to long.
        long delayMillis = delaySeconds * 1000;
        try {
            // Timer.schedule throws on a negative delay; that exception is caught and logged, and
            // no load is scheduled.
            adTimer.schedule(adTimerTask, delayMillis);
        } catch (Exception e) {
            AppLog.error("Exception:" + e.getMessage());
        }
    }

    private void cancelScheduledAd() {
        if (adTimerTask != null) {
            // Each field is nulled after cancelling, because a cancelled Timer or TimerTask cannot
            // be scheduled again.
            adTimerTask.cancel();
            adTimerTask = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        adHandler.removeCallbacks(showCachedAdRunnable);

    }

    private void createAdTimerTask() {
        adTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, so the load is posted to the
                // main looper, where the activity and ad calls run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitialAd();
                    }
                });

            }
        };
    }

    public void handleBackPress() {
        // backHandler is set in onCreate, so the direct exit-ad path runs only if this method is
        // called before that.
        if (backHandler != null) {
            backHandler.showRandomAd();
        } else {
            showExitAdThenDialog();
        }
    }

    /**
     * show exit app dialog
     */
    public void showExitDialog() {
        // A second request replaces a dialog still on screen instead of stacking another one.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // The message template takes the app name as its format argument.
        final String finalDialogMessage = String.format(getString(R.string.exit_app_last_message), getString(R.string.app_name));
        // The dialog is not cancelable and shows an indeterminate progress, so the user waits
        // through the exit sequence.
        exitDialog = new MaterialDialog.Builder(this)
                .content(finalDialogMessage)
                .cancelable(false).progress(true, 0)
                .build();
        exitDialog.show();

        // After 1500 ms the exit continues: a ready interstitial is shown first, and closing or
        // failing it exits; otherwise the exit follows at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInterstitialReady()) {
                    // show ad
                    AdConfig.getInstance().showInterstitialThen(MainPlayerFragmentActivity.this, new AdConfig.AdCallback() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            exitApp();
                        }

                        @Override
                        public void onAdFailed() {
                            exitApp();
                        }
                    });
                } else {
                    exitApp();
                }
            }
        }, 1500);
    }

    private void exitApp() {
        final boolean isNetworkConnected = NetworkStateReceiver.getState(this) == NetworkStateReceiver.STATE_CONNECTED;
        // Online, exit waits for the activity log callback; either result finishes the app.
        if (isNetworkConnected) {
            // The result flag is ignored, so success and failure both finish the app.
            ActivityLogger.getInstance().logActivityCallback("YOUR_ACTIVITY_LOG_APP_ID", "App", "Exit", true, new ActivityLogger.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    // runOnUiThread routes the finish to the main thread, whichever thread the
                    // logger calls back on.
                    MainPlayerFragmentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishApp();
                        }
                    });
                }
            });
        } else {
            finishApp();
        }
    }

    private void finishApp() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // moveTaskToBack(true) sends the whole task to the background rather than finishing the
        // activity; onCleanup then releases the ads and the timer.
        moveTaskToBack(true);
        onCleanup();
    }

}
