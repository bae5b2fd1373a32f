/*
 * Hosts the main screen. It builds the content and drawer layout, creates the draggable video and
 * music player panels, and registers on the event bus so the @Subscribe methods react to push,
 * update and playback events. A network listener re-runs config, access-log and remote-settings
 * fetches on each reconnect, and the access log result decides which update dialog is shown. Video
 * playback and the poll scheduler follow the pause/resume lifecycle, and onDestroy unregisters the
 * bus and network listener.
 */
package orion.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.github.pedrovgs.DraggablePanel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ads.mediation.AddToPlaylistRequest;
import ads.mediation.AppLog;
import ads.mediation.AppSettings;
import ads.mediation.AnalyticsTracker;
import ads.mediation.AudioPlaybackStopEvent;
import ads.mediation.AudioTrack;
import ads.mediation.CollectionUtils;
import ads.mediation.CommentRequest;
import ads.mediation.DefaultMenuFragment;
import ads.mediation.DownloadEvent;
import ads.mediation.DownloadHelper;
import ads.mediation.EntityConverter;
import ads.mediation.EventBus;
import ads.mediation.LoginManager;
import ads.mediation.LyricSettings;
import ads.mediation.MaximizePlayerEvent;
import ads.mediation.MenuFragment;
import ads.mediation.NetworkMonitor;
import ads.mediation.OpenMusicPlayerEvent;
import ads.mediation.OpenUrlEvent;
import ads.mediation.OpenVideoPlayerEvent;
import ads.mediation.PollScheduler;
import ads.mediation.RateAppPrompt;
import ads.mediation.SharePrompt;
import ads.mediation.Subscribe;
import ads.mediation.UpdateDialogs;
import ads.mediation.UpgradeBox;
import orion.lib.services.user.model.UserEntry;
import ads.mediation.YouTubeDlMenuFragment;

import java.util.ArrayList;
import java.util.List;

import orion.app.player.DraggablePanelManager;
import orion.app.player.video.service.VideoPlaybackService;
import orion.app.pushnotification.AppStatusInfo;
import orion.app.pushnotification.GcmRegistrar;
import orion.app.pushnotification.GcmResponse;
import orion.app.pushnotification.GcmResponseEvent;
import orion.app.pushnotification.PushActionHandler;
import orion.app.pushnotification.PushMessageHolder;
import orion.app.pushnotification.PushToken;
import orion.app.ui.login.userblocking.UserBlockingActivity;
import orion.app.ui.main.MainLayoutFragment;
import orion.app.ui.main.MainPlayerFragmentActivity;
import orion.lib.core.BaseFragment;
import orion.lib.core.CoreContext;
import orion.lib.core.receiver.NetworkStateReceiver;
import orion.lib.musicplayercore.MusicPlayer;
import orion.lib.musicplayercore.PlaybackController;
import orion.lib.services.installation.model.AccessLogEntry;
import orion.lib.services.song.model.SongEntry;

public class MainActivity extends MainPlayerFragmentActivity {

    /**
     * Set only by setupAnalytics, which runs only when the device is online at creation and a
     * tracker ID is configured; otherwise both stay null.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Intent extra key under which a parcelable AccessLogEntry can be passed in to skip the first
     * fetch.
     */
    public static final String ACCESS_LOG = "accessLog";

    protected DrawerLayout drawerLayout;
    protected BaseFragment leftMenuFragment;

    /**
     * Each flag is set before its request starts and cleared in the request callback whether it
     * succeeded or not. Until the callback clears it, further calls to that fetch return at once.
     */
    protected boolean isConfigLoading;
    protected boolean isSettingsLoading;
    protected boolean isAccessLogLoading;

    /**
     * Created lazily on the first failed access-log fetch. Handler() binds to the Looper of the
     * thread running that callback.
     */
    private Handler retryHandler;

    /**
     * Created lazily by handleIntent, so it stays null if no intent was handled; handleGcmResponse
     * checks for that.
     */
    private PushActionHandler pushHandler;

    private NetworkMonitor.Listener networkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so inflated views use it. CoreContext and
        // DownloadHelper also receive this activity before the superclass runs.
        setTheme(R.style.AppTheme);
        CoreContext.activity = this;

        DownloadHelper.INSTANCE.setActivity(this);

        super.onCreate(savedInstanceState);

        // have to keep this init call for refreshing network monitor
        NetworkMonitor.init(this).refresh();
        // Every reconnect calls refreshData until onDestroy removes the listener. The loading flags
        // in the fetch methods keep repeated reconnects from starting overlapping requests.
        networkListener = new NetworkMonitor.Listener() {
            @Override
            public void onConnected() {
                refreshData();
            }

            @Override
            public void onDisconnected() {
            }
        };
        NetworkMonitor.init(MainActivity.this).addListener(networkListener);

        // A missing extra still calls handleAccessLog with null, which starts a fetch of the
        // access log when online.
        if (getIntent() != null) {
            // An extra that is not an AccessLogEntry would fail this cast.
            Bundle extra = getIntent().getExtras();
            AccessLogEntry data = null;
            if (extra != null) {
                data = (AccessLogEntry) extra.getParcelable(ACCESS_LOG);
            }
            handleAccessLog(data);
        }

        // Keeps the screen on while this activity's window is visible, e.g. during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupLayout();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current fragment gets the first chance to consume the navigation click. Only
                // when it declines, or there is none, does the activity go back and toggle the
                // drawer.
                BaseFragment fragment = getCurrentFragment();
                if (fragment == null || !fragment.handleBack()) {
                    goBack();
                    toggleDrawer();
                }
            }
        });

        toolbar.setNavigationIcon(navIcons.getIcon());

        // GCM registration, intent handling, analytics and lyric settings run only if online at
        // creation. A later reconnect only calls refreshData, so these steps are not retried for
        // this instance.
        boolean isNetworkConnected = (NetworkStateReceiver.getState(MainActivity.this) == NetworkStateReceiver.STATE_CONNECTED);
        if (isNetworkConnected) {
            GcmRegistrar.getInstance().init(this, getResources().getString(R.string.gcm_sender_id));
            handleIntent(getIntent());
            setupAnalytics();
            AnalyticsTracker.getInstance().trackOpenEvent(MainActivity.class.getName());
            LyricSettings.getInstance().loadSettings();
        }

        // From here, @Subscribe methods receive events until onDestroy unregisters them.
        EventBus.getInstance().register(this);

        initPlayerPanels();

        UpgradeBox.getInstance().init(this);
        // Schedules the upgrade box to appear after the time configured in AppSettings.
        UpgradeBox.getInstance().scheduleShowAfter(AppSettings.getInstance().getFirstProUpgradeTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // Counterpart of onPause: video playback and polling resume when the activity returns to
        // the foreground.
        VideoPlaybackService.getInstance().resume();
        PollScheduler.getInstance().resume();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // The flag is removed after reading so later resumes with the same intent do not
                // expand the music panel again. The removal happens only when extras exist.
                boolean isMaximizeMusicPlayer = data.getBoolean("maximizeMusicPlayer");
                if (isMaximizeMusicPlayer && DraggablePanelManager.getInstance() != null) {
                    DraggablePanelManager.getInstance().resumeMusicPanel();
                }
                //Clear bundle flag
                intent.removeExtra("maximizeMusicPlayer");
            }
        }

        try {
            // The setting is in seconds; e.g. 5 becomes a 5000 ms delay.
            int delay = AppSettings.getInstance().getFirstBannerTime() * 1000;
            // Ads are refreshed only when the player panel is not expanded. Non-trusted users get
            // updateAdView at once. Trusted users get it after the delay, with interstitialShown
            // reset first. The catch also covers a null panel manager.
            boolean isPlaying = DraggablePanelManager.getInstance().isPanelExpanded();

            if (!isPlaying) {
                if (!AppSettings.getInstance().isTrustedUser()) {
                    updateAdView();
                } else {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialShown = false;
                            updateAdView();
                        }
                    }, delay);
                }
            }
        } catch (Exception ex) {
            //Should not crash this case
        }
    }

    protected void setupLayout() {
        // The main layout fragment is always added. The left menu below is optional.
        currentFragment = new MainLayoutFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, currentFragment).commit();

        boolean isNetworkConnected = (NetworkStateReceiver.getState(MainActivity.this) == NetworkStateReceiver.STATE_CONNECTED);
        // A menu fragment is chosen only for the extended layout. With the alternate layout it
        // exists only for a trusted user who is offline. Otherwise the layout ID picks the
        // YouTubeDl or the default menu. When none is chosen, drawerLayout stays null and
        // toggleDrawer does nothing.
        if (AppSettings.getInstance().isExtendedLayout()) {
            if (AppSettings.getInstance().isAlternateLayout()) {
                if (AppSettings.getInstance().isTrustedUser() && !isNetworkConnected) {
                    leftMenuFragment = new MenuFragment();
                }
            } else {
                if (AppSettings.getInstance().getLayoutId().equalsIgnoreCase("YouTubeDLLayout1")) {
                    leftMenuFragment = new YouTubeDlMenuFragment();
                } else {
                    leftMenuFragment = new DefaultMenuFragment();
                }
            }
            if (leftMenuFragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.left_menu_drawer, leftMenuFragment).commit();
                drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

                // In the trusted-offline case the drawer starts open.
                if (AppSettings.getInstance().isTrustedUser() && !isNetworkConnected) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregister(this);

        // This runs after super.onDestroy. Any failure while stopping the video is
        // ignored so teardown continues.
        try {
            DraggablePanelManager.getInstance().stopVideoPlayback();
        } catch (Exception ex) {
            // Ignored
        }
        // Removing the listener stops refreshData from being called on this destroyed activity.
        // Refresh is then re-run on the monitor.
        NetworkMonitor.init(this).removeListener(networkListener);
        NetworkMonitor.init(this).refresh();
    }

    @Override
    public boolean isFragmentBackHandled() {
	    // Only asks whether the fragment can handle back; the navigation click listener is what
	    // calls handleBack itself.
	    BaseFragment fragment = getCurrentFragment();  
	    return fragment != null && fragment.canHandleBack();  
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Both onCreate (when online) and onNewIntent route intents here; push-related intent content
     * is handled by PushActionHandler.
     */
    private void handleIntent(Intent intent) {
        if (pushHandler == null) {
            pushHandler = new PushActionHandler(this);
        }

        pushHandler.handlePushIntent(intent);
    }

    @Override
    protected void onPause() {
        // Video is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        VideoPlaybackService.getInstance().pause();
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        PollScheduler.getInstance().pause();
    }

    @Override
    protected boolean handleBackPressed() {
        boolean handled = true;

        // Back presses unwind the player first. Fullscreen is exited (trusted users then see a
        // cached interstitial), then expanded panels are minimized, and only then does the
        // superclass handle back.
        if (DraggablePanelManager.getInstance().isFullscreen()) {
            DraggablePanelManager.getInstance().toggleFullscreen();

            if (AppSettings.getInstance().isTrustedUser()) {
                showCachedInterstitial();
            }
        } else if (DraggablePanelManager.getInstance().isPanelExpanded()) {
            DraggablePanelManager.getInstance().minimizePanels();
        } else {
            handled = super.handleBackPressed();
        }

        return handled;
    }

    /**
     * Each fetch is guarded by its own loading flag, so repeated reconnects skip requests that are
     * still running.
     */
    private void refreshData() {
        fetchConfig();

        fetchAccessLog();

        fetchRemoteSettings();
    }

    private void fetchConfig() {
        if (isConfigLoading) {
            return;
        }
        isConfigLoading = true;

        // The callback only clears the flag; the result, user and error are not used here.
        AppSettings.getInstance().fetchConfig(new AppSettings.ConfigCallback() {
            @Override
            public void onResult(boolean isSucceeded, UserEntry user, Throwable th) {
                isConfigLoading = false;
            }
        });
    }

    /**
     * Also called after a session update pushed with ST_USER_ROLE, so new settings load for that
     * session.
     */
    protected void fetchRemoteSettings() {
        if (isSettingsLoading) {
            return;
        }
        isSettingsLoading = true;

        // Remote settings load through LoginManager.init; as with the config fetch, the callback
        // only clears the loading flag.
        LoginManager.getInstance().init(new LoginManager.Callback() {
            @Override
            public void onResult(boolean isSucceeded, Throwable th) {
                isSettingsLoading = false;
            }
        });
    }

    private void fetchAccessLog() {
        // The connectivity check comes before the loading flag, so an offline call leaves the flag
        // untouched.
        boolean isNetworkConnected = (NetworkStateReceiver.getState(MainActivity.this) == NetworkStateReceiver.STATE_CONNECTED);

        if (!isNetworkConnected) {
            return;
        }

        if (isAccessLogLoading) {
            return;
        }
        isAccessLogLoading = true;

        // Failure means data is null. The fetch is then retried every 2000 ms with no retry limit
        // until an entry arrives; offline the retry stops and the next reconnect fetches again.
        AppSettings.getInstance().sendAccessLog(new AppSettings.AccessLogCallback() {

            @Override
            public void onResult(AccessLogEntry data, Throwable th) {
                // Cleared before the retry is posted so the delayed fetchAccessLog call can start
                // a new request.
                isAccessLogLoading = false;
                if (data != null) {
                    AppLog.info("Update access log is success");
                    handleAccessLog(data);
                } else {
                    AppLog.error("Update access log is error:" + (th != null ? th.getMessage() : ""));
                    if (retryHandler == null) {
                        retryHandler = new Handler();
                    }
                    //Try again after 2 seconds
                    retryHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fetchAccessLog();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Null input starts a fetch, which does nothing when offline. Otherwise favorite shows the
     * download-required dialog; explicitContent shows the forced update if downloadable, else the
     * optional update; when neither flag is set, nothing is shown. E.g. favorite=false,
     * explicitContent=true, downloadable=true leads to showForcedUpdate.
     */
    void handleAccessLog(AccessLogEntry accessLog) {
        if (accessLog == null) {
            // No data, fetch access log again
            fetchAccessLog();
            return;
        }
        if (accessLog.favorite) {
            showDownloadRequired();
        } else if (accessLog.explicitContent) {
            if (accessLog.downloadable) {
                showForcedUpdate();
            } else {
                showOptionalUpdate();
            }
        }
    }

    @Subscribe public void maximizePlayer(MaximizePlayerEvent actionEvent) {
        // Expands the music panel through the same manager call that onResume uses for the
        // maximizeMusicPlayer extra.
        DraggablePanelManager.getInstance().resumeMusicPanel();
    }

    @Subscribe public void addToDownloadEvent(DownloadEvent actionEvent) {
        // Download requests from any screen are handed to the shared DownloadHelper, which
        // received this activity in onCreate.
        DownloadHelper.INSTANCE.handleDownloadRequest(actionEvent);
    }

    @Subscribe public void gcmSystemNotificationActionEvent(AppStatusInfo actionEvent) {
        // Dispatches on the status code. Update codes show the matching dialog, a role change
        // stores the session and reloads remote settings, close-download-required dismisses all
        // dialogs, and a blocked user is moved to the blocking screen.
        if (actionEvent.code == AppStatusInfo.ST_SHOULD_UPDATE) {
            showOptionalUpdate();
        } else if (actionEvent.code == AppStatusInfo.ST_REQUIRED_UPDATE) {
            showForcedUpdate();
        } else if (actionEvent.code == AppStatusInfo.ST_REQUIRED_DOWNLOAD) {
            showDownloadRequired();
        } else if (actionEvent.code == AppStatusInfo.ST_USER_ROLE) {
            String session = actionEvent.message;

            LoginManager.getInstance().updateSession(session);
            fetchRemoteSettings();
        } else if (actionEvent.code == AppStatusInfo.ST_CLOSE_DOWNLOAD_REQUIRED){
            dismissUpdates();
        } else if (actionEvent.code == AppStatusInfo.ST_BLOCKED_USER) {
            Intent blockedIntent = new Intent(this, UserBlockingActivity.class);
            // NEW_TASK with CLEAR_TOP starts the blocking screen in a fresh task and clears
            // activities above it. finish then removes this activity.
            blockedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(blockedIntent);
            finish();
        }
    }

    @Subscribe public void gcmAppPushNotificationActionEvent(GcmResponseEvent actionEvent) {
        GcmResponse data = actionEvent.response;
        // Matches the action case-insensitively. Rate and Share prompts run on the UI thread; any
        // other action is treated as a message to open through handleGcmResponse.
        if ("Rate".equalsIgnoreCase(data.action) || "rate".equalsIgnoreCase(data.action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RateAppPrompt.onLaunchWithoutListener(MainActivity.this);
                }
            });
        } else if ("Share".equalsIgnoreCase(data.action) || "share".equalsIgnoreCase(data.action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharePrompt.onLaunchWithoutListener(MainActivity.this);
                }
            });
        } else {
            handleGcmResponse(actionEvent.response);
        }
    }

    @Subscribe public void gcmUpdateNotificationActionEvent(PushMessageHolder actionEvent) {
        // An update notification only refreshes the notification count.
        fetchNotificationCount();
    }

    @Subscribe public void gcmInvalidTokenActionEvent(PushToken actionEvent) {
        // When the push token is reported invalid, the new token is sent through the registrar.
        GcmRegistrar.getInstance().updateDeviceToken(actionEvent.token);
    }

    @Subscribe public void addToPlaylistRequest(AddToPlaylistRequest request) {
        // Playlist and comment requests open themselves; the activity only provides the bus
        // subscription.
        request.open();
    }

    @Subscribe public void commentRequest(CommentRequest request) {
        request.open();
    }

    @Subscribe public void openUrlEvent(OpenUrlEvent actionEvent) {
        // A link push opens its URL in whichever app handles it.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionEvent.url)));
        } catch (ActivityNotFoundException e) {
            AppLog.error("No app can open the link:" + actionEvent.url);
        }
    }

    /**
     * These wrappers use runOnUiThread because bus events and network callbacks may arrive off the
     * UI thread. It runs at once when already on that thread.
     */
    protected void showOptionalUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogs.getInstance().showShouldUpdate(MainActivity.this);
            }
        });
    }
	
    protected void showForcedUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogs.getInstance().showUpdateRequired(MainActivity.this);
            }
        });
    }
	
    protected void showDownloadRequired() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogs.getInstance().showDownloadRequired(MainActivity.this);
            }
        });
    }

    protected void handleGcmResponse(final GcmResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when no intent has been handled yet, since pushHandler is then still
                // null.
                if (pushHandler != null) {
                    pushHandler.openNewApp(response.messageId, response.message);
                }
            }
        });
    }

    protected void dismissUpdates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialogs.getInstance().dismissAll();
            }
        });
    }

    protected void initPlayerPanels() {
        // Builds the manager from the video and music DraggablePanel views in this layout. The
        // @Subscribe handlers, onResume, back handling and onDestroy all reach the panels through
        // getInstance.
        DraggablePanelManager.create(MainActivity.this,
                (DraggablePanel) findViewById(R.id.video_draggable_panel),
                (DraggablePanel) findViewById(R.id.music_draggable_panel),
                getSupportFragmentManager());
    }

    @Subscribe
    public void audioPlaybackServiceStopEvent(AudioPlaybackStopEvent actionEvent) {
        // When the audio service stops, the music panel is closed to match.
        DraggablePanelManager.getInstance().closeMusicPanel();
    }

    @Subscribe public void openVideoPlayerActivityEvent(OpenVideoPlayerEvent actionEvent) {
        // The playlist is set before playing so the start index and position apply to the played
        // video. A seekPosition of 0 still seeks; only negative values skip the seek. The panel is
        // shown even when playback failed, with the result passed along.
        VideoPlaybackService.getInstance().setPlaylist(actionEvent.videos, actionEvent.startIndex, actionEvent.position);
        boolean isSucceeded;
        if (actionEvent.local) {
            isSucceeded = VideoPlaybackService.getInstance().playLocal(actionEvent.videoId);
        } else {
            isSucceeded = VideoPlaybackService.getInstance().play(actionEvent.videoId, actionEvent.url);
        }
        if (actionEvent.seekPosition >= 0) {
            VideoPlaybackService.getInstance().seekTo(actionEvent.seekPosition);
        }
        DraggablePanelManager.getInstance().showVideoPanel(isSucceeded, actionEvent.local);
    }

    @Subscribe
    public void openMusicPlayerActivityEvent(OpenMusicPlayerEvent actionEvent) {
        // Songs may mix SongEntry, which is converted, and AudioTrack. Any other type logs and
        // returns before the panel is shown. A null or empty list skips playback but still shows
        // the music panel.
        if (!CollectionUtils.isEmpty(actionEvent.songs)) {
            List<AudioTrack> tracks = new ArrayList<AudioTrack>();
            for (int i = 0; i < actionEvent.songs.size(); i++) {
                Object song = actionEvent.songs.get(i);
                if (song instanceof SongEntry) {
                    tracks.add(EntityConverter.toSongModel((SongEntry) song));
                } else if (song instanceof AudioTrack) {
                    tracks.add((AudioTrack) song);
                } else {
                    AppLog.info("Only support SongEntry type in Song module");
                    return;
                }
            }

            List<AudioTrack> playlist = new ArrayList<AudioTrack>();
            playlist.addAll(tracks);

            MusicPlayer.getInstance().setPlaylist(playlist);
            // startIndex and autoPlay are stored on the player before play is requested. With no
            // controller, only the playlist and these fields are set.
            MusicPlayer.getInstance().startIndex = actionEvent.startIndex;
            MusicPlayer.getInstance().autoPlay = actionEvent.autoPlay;
            PlaybackController controller = MusicPlayer.getInstance().getController();
            if (controller != null) {
                controller.play(actionEvent.startIndex, true);
            }
        }
        DraggablePanelManager.getInstance().showMusicPanel(false);
    }

    @Override
    protected boolean isDrawerLocked() {
        boolean locked = false;
        // In the alternate layout the superclass decides only for the trusted-offline case, the
        // only case with a menu there; otherwise the drawer is unlocked. Other layouts always
        // defer to the superclass.
        if (AppSettings.getInstance().isAlternateLayout()) {
            boolean isConnected = (NetworkStateReceiver.getState(MainActivity.this) == NetworkStateReceiver.STATE_CONNECTED);
            if (AppSettings.getInstance().isTrustedUser() && !isConnected) {
                locked = super.isDrawerLocked();
            } else {
                locked = false;
            }
        } else {
            locked = super.isDrawerLocked();
        }
        return locked;
    }

    @Override
    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
                // Only a DefaultMenuFragment reloads its menu, and only once attached, each time
                // the drawer opens.
                if (leftMenuFragment != null && leftMenuFragment instanceof DefaultMenuFragment) {
                    if (leftMenuFragment.isAdded()) {
                        DefaultMenuFragment defaultObj = (DefaultMenuFragment) leftMenuFragment;
                        defaultObj.reloadMenu();
                    }
                }
            }
        }
    }

    private void setupAnalytics() {
        // Without a configured tracker ID, analytics and tracker stay null and AnalyticsTracker is
        // not initialized.
        String trackerId = AppSettings.getInstance().getGaId();
        if (TextUtils.isEmpty(trackerId)) {
            AppLog.error("Google Analytics tracker ID is invalid. Can missing configure it when build?");
            return;
        }

        AppLog.info("Google Analytics tracker ID:" + trackerId);

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds: 30 * 60 = 1800, so queued hits are sent every 30
        // minutes.
        analytics.setLocalDispatchPeriod(30 * 60);
        tracker = analytics.newTracker(trackerId);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);

        AnalyticsTracker.getInstance().init(analytics, tracker);
    }
}
