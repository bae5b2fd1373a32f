/*
 * Drives the player's now-playing screen: it shows the current track's cover, title and subtitle,
 * the transport and option buttons, and a seek bar kept in step with the playback service. Views
 * are bound and icons tinted once in onActivityCreated, and user actions go to the service reached
 * through the PlayerManager singleton. Service changes arrive as local broadcasts to
 * updateReceiver, which is registered in onStart and dropped in onStop. A self-rescheduling
 * runnable on the main-thread uiHandler polls the position every half second. Each place that
 * moves the track or seek position first removes that runnable and re-posts it afterwards.
 */
package ads.mediation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.app.ui.appbongda.PlaylistFragment;
import orion.lib.core.BaseFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.core.widget.ViewPager;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.EqualizerController;
import orion.lib.musicplayercore.PlayerListener;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.musicplayercore.PlayerStartListener;
import orion.lib.musicplayercore.Track;
import orion.lib.musicplayercore.ViewAnimator;
import orion.lib.services.song.model.SongEntry;

/**
 * A PlayerListener whose onPlayerUpdate does nothing, so all service state reaches this fragment
 * through broadcasts, EventBus events and direct service reads. Most icons come in two tints: a
 * primary-colored variant used while a button is pressed or a mode is on, and an idle variant.
 */
public class NowPlayingFragment extends BaseFragment implements PlayerListener {
    /**
     * Primary-colored now-playing-list icon, shown only while that button is held down; the field
     * below is its idle white variant.
     */
    protected Drawable nowPlayingListDrawable;
    protected Drawable nowPlayingListTintedDrawable;
    protected ImageView coverImageView;
    protected TextView trackTitleView;
    protected TextView albumTitleView;
    protected ImageButton downloadButton;
    protected ImageButton reportBrokenButton;
    /**
     * Request code used to open the equalizer screen; handleActivityResult matches it to refresh
     * the equalizer button when that screen returns.
     */
    static final int EQUALIZER_ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Delay in milliseconds between seek bar polls, and also the delay before the first poll after
     * a duration update or when the streaming bar hides.
     */
    private static final int DURATION_TO_UPDATE_SEEKBAR = 500;
    private ImageButton equalizerButton;
    protected ImageButton nowPlayingListButton;
    protected PlayerManager playerManager;
    private ImageButton sleepTimerButton;
    /**
     * Last animator started by animateSeekBar, kept so the next call can cancel it before the two
     * compete over the seek bar's progress.
     */
    private ObjectAnimator seekAnimator;
    private SeekBar seekBar;
    private ViewPager coverPager;
    private CoverPagerAdapter coverAdapter;
    /**
     * Pager positions. Position 0 holds the lyric fragment and any other position a song list.
     * Both are constant variables, which lets the adapter's switch use firstPageIndex as a case
     * label.
     */
    private final int firstPageIndex = 0;
    private final int secondPageIndex = 1;
    private View loadingView;
    private RelativeLayout seekbarIndicatorParent;
    private ViewPager playlistPager;
    private MenuItem playlistMenuItem;
    private NowPlayingPagerAdapter playlistAdapter;
    private TextView durationView;
    private TextView positionView;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton minimizeButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private ImageButton lyricButton;
    private TextView lyricButtonText;
    private View streamingProgressBar;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable nextDrawable;
    private Drawable previousDrawable;
    private Drawable repeatDrawable;
    private Drawable repeatOneDrawable;
    private Drawable repeatTintedDrawable;
    private Drawable shuffleOnDrawable;
    private Drawable equalizerDrawable;
    private Drawable equalizerDisabledDrawable;
    private Drawable sleepTimerDrawable;
    private Drawable minimizeDrawable;
    private Drawable downloadDrawable;
    private RelativeLayout seekbarIndicator;
    private TextView seekbarIndicatorText;
    private Drawable seekThumbDrawable;
    private Drawable playTintedDrawable;
    private Drawable pauseTintedDrawable;
    private Drawable nextTintedDrawable;
    private Drawable previousTintedDrawable;
    private Drawable shuffleTintedDrawable;
    private Drawable equalizerTintedDrawable;
    private Drawable sleepTimerTintedDrawable;
    private Drawable minimizeTintedDrawable;
    private Drawable ccModeDrawable;
    private Drawable ccModeTintedDrawable;
    private Drawable downloadTintedDrawable;
    private Drawable reportDrawable;
    /**
     * Bound to the main looper, so every posted runnable touches views on the UI thread.
     * removeCallbacks only matches runnables posted through this same handler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by the first onResume, so only that resume posts the seek bar updater directly.
     */
    private boolean firstResume = true;
    /**
     * Told to start playback when the host intent carries the StartService extra; see onResume.
     */
    private PlayerStartListener listener;

    public NowPlayingFragment() {
    }

    /**
     * The same isSecondLayout flag also selects the idle icon color in getIconColor, so the layout
     * and its icon tint change together. attachToRoot is false because the fragment manager
     * attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (AppSettings.getInstance().isSecondLayout())
            return inflater.inflate(R.layout.mp_activity_now_playing_light, container, false);
        else
            return inflater.inflate(R.layout.mp_activity_now_playing_dark, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order of steps matters. Drawables must be loaded and playerManager set before any update
     * method runs, because those methods read both. The early updateSongInfo call runs before the
     * views are looked up, so it relies on that method's null checks. Listeners are attached only
     * after every button has its first icon.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        assert view != null;
        // Creates every tinted icon that the setImageDrawable calls below depend on.
        loadDrawables();
        playerManager = PlayerManager.getInstance();
        // Hands the hosting activity to the player manager; onPause clears it again once the
        // activity is finishing.
        playerManager.setActivity(getActivity());
        updateSongInfo(playerManager.getInitialTrack());
        // Control media volume
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        playlistPager = (ViewPager) view.findViewById(R.id.nowPlayingPlaylistPager);
        loadingView = view.findViewById(R.id.loadingView);
        seekbarIndicatorParent = (RelativeLayout) view.findViewById(R.id.seekbarIndicatorParent);
        seekbarIndicator = (RelativeLayout) view.findViewById(R.id.seekbarIndicator);
        seekbarIndicatorText = (TextView) view.findViewById(R.id.seekbarIndicatorText);
        // The drag indicator stays hidden until the user starts dragging the seek bar.
        seekbarIndicatorParent.setVisibility(View.GONE);
        playPauseButton = (ImageButton) view.findViewById(R.id.playPauseButton);
        nextButton = (ImageButton) view.findViewById(R.id.nextButton);
        previousButton = (ImageButton) view.findViewById(R.id.previousButton);
        minimizeButton = (ImageButton) view.findViewById(R.id.minimizeButton);
        shuffleButton = (ImageButton) view.findViewById(R.id.shuffleButton);
        repeatButton = (ImageButton) view.findViewById(R.id.repeatButton);
        equalizerButton = (ImageButton) view.findViewById(R.id.equalizerButton);
        lyricButton = (ImageButton) view.findViewById(R.id.lyricButton);
        sleepTimerButton = (ImageButton) view.findViewById(R.id.sleepTimerButton);
        nowPlayingListButton = (ImageButton) view.findViewById(R.id.now_playing_list_button);
        downloadButton = (ImageButton) view.findViewById(R.id.download);
        // Download and report buttons start hidden; updateSongInfo later shows them only for
        // streamed tracks and trusted users.
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        reportBrokenButton = (ImageButton) view.findViewById(R.id.reportBroken);
        if (reportBrokenButton != null) {
            reportBrokenButton.setVisibility(View.GONE);
        }
        View sleepTimerButtonView = view.findViewById(R.id.sleepTimerButtonView);

        lyricButtonText = (TextView) view.findViewById(R.id.lyricButtonTextView);

        // Trusted users get the lyric button, the lyric/playlist pager and the sleep timer. Pager
        // swiping is disabled in both branches; updateLyricButton enables it once lyrics are
        // switched on.
        if (AppSettings.getInstance().isTrustedUser()) {
            lyricButton.setVisibility(View.VISIBLE);
            if (playlistPager != null) {
                playlistPager.setVisibility(View.VISIBLE);
                playlistPager.setEnabledTouch(false);
            }
            if (sleepTimerButtonView != null) {
                sleepTimerButtonView.setVisibility(View.VISIBLE);
            }
        } else {
            lyricButton.setVisibility(View.GONE);
            if (playlistPager != null) {
                playlistPager.setVisibility(View.GONE);
                playlistPager.setEnabledTouch(false);
            }
            if (sleepTimerButtonView != null) {
                sleepTimerButtonView.setVisibility(View.GONE);
            }
        }

        positionView = (TextView) view.findViewById(R.id.trackCurrPosition);
        durationView = (TextView) view.findViewById(R.id.trackDuration);
        seekBar = (SeekBar) view.findViewById(R.id.nowPlayingSeekBar);
        streamingProgressBar = view.findViewById(R.id.startingStreamProgressBar);
        // The streaming spinner is shown only between the ShowStreamingBar and HideStreamingBar
        // broadcasts.
        streamingProgressBar.setVisibility(View.GONE);
        coverImageView = (ImageView) view.findViewById(R.id.nowPlayingCoverImageView);
        trackTitleView = (TextView) view.findViewById(R.id.now_playing_track_title);
        albumTitleView = (TextView) view.findViewById(R.id.now_playing_track_album);
        // Setting the thumb is wrapped so a failure here only logs and does not abort the rest of
        // view setup.
        try {
            if (seekThumbDrawable != null) {
                // only apply when seek thumb is available.
                seekBar.setThumb(seekThumbDrawable);
            }
        } catch (Exception ex) {
            AppLog.error("Exception:" + ex);
        }
        // Starting icons, set before the service state is known. The update calls below replace
        // them when a bound service is available and otherwise keep these fallbacks.
        playPauseButton.setImageDrawable(pauseTintedDrawable);
        nextButton.setImageDrawable(nextTintedDrawable);
        previousButton.setImageDrawable(previousTintedDrawable);
        shuffleButton.setImageDrawable(shuffleTintedDrawable);
        repeatButton.setImageDrawable(repeatTintedDrawable);

        if (lyricButton != null) {
            lyricButton.setImageDrawable(ccModeTintedDrawable);
            if (lyricButtonText != null) {
                lyricButtonText.setText("OFF");
            }
        }
        if (minimizeButton != null) {
            // Briefly shows the pause icon; updateMinimizeIcon a few lines down swaps in the
            // minimize icon.
            minimizeButton.setImageDrawable(pauseTintedDrawable);
        }
        if (downloadButton != null) {
            downloadButton.setImageDrawable(downloadTintedDrawable);
        }

        if (reportBrokenButton != null) {
            reportBrokenButton.setImageDrawable(reportDrawable);
        }
        // Each of these reads the service when it is running and otherwise leaves a neutral icon,
        // so the screen is consistent even before playback starts.
        updatePlayPauseIcon();
        updateShuffleIcon();
        updateRepeatIcon();
        updateEqualizerState();
        updateSleepTimerIcon();
        updateMinimizeIcon();
        updateLyricButton();

        // Most buttons get a click listener plus a touch listener. Each touch listener only swaps
        // to the pressed icon and returns false, so the click still fires.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setOnTouchListener(nextTouchListener);
        previousButton.setOnClickListener(previousClickListener);
        previousButton.setOnTouchListener(previousTouchListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        playPauseButton.setOnTouchListener(playPauseTouchListener);
        shuffleButton.setOnClickListener(shuffleClickListener);
        repeatButton.setOnClickListener(repeatClickListener);
        lyricButton.setOnClickListener(lyricClickListener);
        equalizerButton.setOnClickListener(equalizerClickListener);
        equalizerButton.setOnTouchListener(equalizerTouchListener);
        nowPlayingListButton.setOnClickListener(nowPlayingListClickListener);
        nowPlayingListButton.setOnTouchListener(nowPlayingListTouchListener);
        nowPlayingListButton.setImageDrawable(nowPlayingListTintedDrawable);
        downloadButton.setOnClickListener(downloadClickListener);
        reportBrokenButton.setOnClickListener(reportBrokenClickListener);
        sleepTimerButton.setOnClickListener(sleepTimerClickListener);
        sleepTimerButton.setOnTouchListener(sleepTimerTouchListener);
        if (minimizeButton != null) {
            minimizeButton.setOnClickListener(minimizeClickListener);
            minimizeButton.setOnTouchListener(minimizeTouchListener);
        }
        // Needed for the performHapticFeedback call in the play/pause click listener.
        playPauseButton.setHapticFeedbackEnabled(true);

        // The loading view stays up until setupPagers runs, which happens on the InitPager or
        // NewQueueOrder broadcast.
        setLoadingVisible(true);
        // Fills in title, cover and button visibility now that the views are bound, falling back
        // to the default track when nothing is playing.
        updateTrackInfo();
    }

    /**
     * Fills the AdViewContainer with a banner. The advertiser setting picks a branch only when
     * that branch's ids are non-empty. The branch initialises AdConfig with those ids, adds the
     * created view full width and loads it. With banners disabled, or when no branch matches, the
     * container is hidden. If createAdView returns null, the container stays visible but empty.
     */
    public void showAd() {
        if (getView() != null) {
            ViewGroup ad_container = (ViewGroup) getView().findViewById(R.id.AdViewContainer);
            if (ad_container != null) {
                if (!AppSettings.getInstance().isBannerEnabled()) {
                    ad_container.setVisibility(View.GONE);
                } else {
                    ad_container.setVisibility(View.VISIBLE);

                    // Advertiser 4 requires both the app id and the API key; note init receives
                    // the key first and the app id second.
                    if (AppSettings.getInstance().getAdvertiser() == 4 && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushAppId()) && !TextUtils.isEmpty(AppSettings.getInstance().getAirpushApiKey())) {
                        AdConfig.getInstance().init(AdType.AIRPUSH, AppSettings.getInstance().getAirpushApiKey(), AppSettings.getInstance().getAirpushAppId());
                        View adView = AdConfig.getInstance().createAdView(activity);
                        if (adView != null) {
                            ad_container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // load ad
                            AdConfig.getInstance().loadAd(activity);
                        }

                    } else if (AppSettings.getInstance().getAdvertiser() == 1 && !TextUtils.isEmpty(AppSettings.getInstance().getAdmobBannerId())) {
                        // initialize ads
                        AdConfig.getInstance().init(AdType.ADMOD, AppSettings.getInstance().getAdmobBannerId(), AppSettings.getInstance().getAdmobInterstitialId());
                        // Same steps as the branch above, using the banner and interstitial ids
                        // read from the settings.
                        View adView = AdConfig.getInstance().createAdView(activity);
                        if (adView != null) {
                            ad_container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // load ad
                            AdConfig.getInstance().loadAd(activity);
                        }

                    } else if (AppSettings.getInstance().getAdvertiser() == 5 && !TextUtils.isEmpty(AppSettings.getInstance().getMopubBannerAdUnitId())) {
                        // initialize ads
                        AdConfig.getInstance().init(AdType.MOPUB, AppSettings.getInstance().getMopubBannerAdUnitId(), AppSettings.getInstance().getMopubInterstitialAdUnitId());
                        // Same steps again, with the banner and interstitial ad unit ids.
                        View adView = AdConfig.getInstance().createAdView(activity);
                        if (adView != null) {
                            ad_container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // load ad
                            AdConfig.getInstance().loadAd(activity);
                        }

                    } else {
                        // Reached for any other advertiser value, or when the chosen branch's ids
                        // are empty.
                        ad_container.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The layout may lack a loading view, so a missing one is ignored.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null)
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds three tint sets. Primary-colored icons are the pressed or active look. Idle icons use
     * getIconColor for the transport buttons and white for the option buttons. The gray icon marks
     * a disabled equalizer. For example, the play button normally shows playTintedDrawable and
     * switches to playDrawable only while it is pressed.
     */
    private void loadDrawables() {
        int primaryColor = getPrimaryColor();

        pauseDrawable = DrawableHelper.tint(activity, R.drawable.ic_48_pause, primaryColor);
        playDrawable = DrawableHelper.tint(activity, R.drawable.ic_48_play, primaryColor);
        nextDrawable = DrawableHelper.tint(activity, R.drawable.ic_32_next, primaryColor);
        previousDrawable = DrawableHelper.tint(activity, R.drawable.ic_32_previous, primaryColor);
        shuffleOnDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_shuffle, primaryColor);
        equalizerDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_equalizer, primaryColor);
        sleepTimerDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_sleep_timer, primaryColor);
        minimizeDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_hide_tabbar, primaryColor);
        downloadDrawable = DrawableHelper.tint(activity, R.drawable.ic_25_download, primaryColor);

        int white = getResources().getColor(android.R.color.white);

        int secondaryColor = getIconColor();
        pauseTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_48_pause, secondaryColor);
        playTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_48_play, secondaryColor);
        nextTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_32_next, secondaryColor);
        previousTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_32_previous, secondaryColor);
        shuffleTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_shuffle, secondaryColor);
        // Option buttons (equalizer, sleep timer, minimize, lyric, download, report, list) are
        // white when idle in both layouts, unlike the transport buttons, which follow
        // getIconColor.
        equalizerTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_equalizer, white);
        sleepTimerTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_sleep_timer, white);
        minimizeTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_hide_tabbar, white);
        ccModeDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_cc_mode, primaryColor);
        ccModeTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_cc_mode, white);
        downloadTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_25_download, white);
        reportDrawable = DrawableHelper.tint(activity, R.drawable.ic_report_problem_black_24dp, white);

        int grayColor = getGrayColor();
        equalizerDisabledDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_equalizer, grayColor);
        // Repeat icons by mode: primary repeat for REPEAT_ALL, primary repeat-one for REPEAT_ONE,
        // and the icon-colored plain repeat for REPEAT_OFF.
        repeatDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_repeat, primaryColor);
        repeatOneDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_repeat_one, primaryColor);
        repeatTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_repeat, secondaryColor);
        // Overridable hook; onActivityCreated applies the result only when it is non-null.
        initSeekThumb();

        nowPlayingListTintedDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_now_playing_list, white);
        nowPlayingListDrawable = DrawableHelper.tint(activity, R.drawable.ic_22_now_playing_list, primaryColor);
    }

    /**
     * Unlike loadDrawables, this passes a color resource id rather than a resolved color to the
     * helper.
     */
    protected void initSeekThumb() {
        int seekbarThumbTintColor = R.color.MusicPlayer_SeekBarThumbColor;

        seekThumbDrawable = DrawableHelper
                .getTintedThumbDrawable(activity, R.drawable.ic_10_progress_thumb,
                        seekbarThumbTintColor);
    }

    /**
     * Idle tint for the transport buttons. It follows the same isSecondLayout flag as
     * onCreateView, so light and dark layouts get matching icons.
     */
    protected int getIconColor() {
        int secondaryColor;
        if (AppSettings.getInstance().isSecondLayout())
            secondaryColor = getResources().getColor(R.color.color2);
        else
            secondaryColor = getResources().getColor(android.R.color.white);
        return secondaryColor;
    }

    /**
     * Color for pressed and active icons; subclasses may override it, and the override is read
     * once in loadDrawables.
     */
    protected int getPrimaryColor() {
        return getResources().getColor(R.color.color1);
    }

    /**
     * Tint for the disabled equalizer icon, read once in loadDrawables.
     */
    protected int getGrayColor() {
        return Color.parseColor("#d0d0d0");
    }

    /**
     * Clears the menu before inflating so repeated calls do not duplicate items. The first
     * inflated item is kept as playlistMenuItem so updateMenuIcon can retint it. A null menu is
     * skipped, and the method still reports true.
     */
    @Override
    public boolean onCreateMenu(Menu menu) {
        if (menu != null) {
            MenuInflater inflater = getActivity().getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.mp_now_playing_option_menu, menu);

            playlistMenuItem = menu.getItem(0);

            updateMenuIcon();
        }
        return true;
    }

    /**
     * Home and done both finish the hosting activity. The lyric toggle is consumed without doing
     * anything, and any other id returns false so the caller can handle it.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.action_done:
                closeActivity();
                break;
            case R.id.MusicPlayerActivity_Menu_ToggleLyric:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Only the equalizer request code is handled, and the result code is ignored: the button state
     * is re-read from the equalizer whatever the outcome.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EQUALIZER_ACTIVITY_REQUEST_CODE:
                updateEqualizerState();
                return true;
            default:
                return false;
        }
    }

    /**
     * Back always finishes the hosting activity and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        closeActivity();
        return true;
    }

    private void closeActivity() {
        getActivity().finish();
    }

    /**
     * Picks the lyric icon when the pager is on position 1 and the playing-list icon otherwise,
     * including when there is no pager. The menu item is updated only after onCreateMenu has
     * stored it.
     */
    private void updateMenuIcon() {
        boolean showingLyric = playlistPager != null && playlistPager.getCurrentItem() == secondPageIndex;
        int resId = showingLyric ? R.drawable.ic_22_lyric
                : R.drawable.ic_22_playing_list;
        Drawable drawable = DrawableHelper.getTintedDrawable(activity, resId,
                android.R.color.white);
        if (playlistMenuItem != null) {
            playlistMenuItem.setIcon(drawable);
        }
    }

    /**
     * Runs on the InitPager or NewQueueOrder broadcasts. The cover adapter is created once and
     * then only notified on later calls. The playlist adapter is created only while the field is
     * still null, so a later call leaves the existing pager setup alone.
     */
    private void setupPagers() {
        setLoadingVisible(false);
        try {
            if (coverPager != null) {
                if (coverAdapter == null) {
                    coverAdapter = new CoverPagerAdapter(activity);
                    coverPager.setOffscreenPageLimit(1);
                    coverPager.addOnPageChangeListener(coverPageListener);
                    coverPager.setAdapter(coverAdapter);
                }
                coverAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // A failure while building the cover pager only logs; the playlist pager below is
            // still set up.
            AppLog.error("Cannot init cover adapter:" + ex.getMessage());
        }
        if (playlistPager != null && playlistAdapter == null) {
            try {
                playlistAdapter = new NowPlayingPagerAdapter(getChildFragmentManager());
                playlistPager.setOffscreenPageLimit(0);
                playlistPager.addOnPageChangeListener(playlistPageListener);
                playlistPager.setAdapter(playlistAdapter);
                playlistPager.setCurrentItem(0);

                // fade in the pager
                new ViewAnimator(playlistPager, 600L, 0f, 1f, new DecelerateInterpolator(2)).start();
            } catch (IllegalStateException ex) {
            }
            // Raises the offscreen limit to 2 one second after setup. This runs even if the setup
            // above threw, because it sits outside the try.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playlistPager.setOffscreenPageLimit(2);
                }
            }, 1000);
        }
    }

    /**
     * Without a bound service this keeps whatever icon is showing, which on first load is the
     * pause icon from onActivityCreated.
     */
    private void updatePlayPauseIcon() {
        if (!playerManager.isServiceStarted() || playerManager.getService() == null) {
            return;
        }
        if (playerManager.getService().isPlaying()) {
            playPauseButton.setImageDrawable(pauseTintedDrawable);
        } else {
            playPauseButton.setImageDrawable(playTintedDrawable);
        }
    }

    /**
     * Falls back to the player's default track when nothing is current, so the title and cover are
     * never left from an older track.
     */
    private void updateTrackInfo() {
        if (coverAdapter != null) {
            coverAdapter.notifyDataSetChanged();
        }
        if (playerManager != null) {
            Track track = playerManager.getCurrentTrack();
            track = track == null ? PlayerManager.getInstance().getDefaultTrack() : track;
            updateSongInfo(track);
        }
    }

    /**
     * Counts one view for the current track on the UpdatePagerPosition broadcast. The id is chosen
     * in priority order: video id, then sound track id, then the song id if the track has a local
     * path or a stream URL, each with its own type label. A track with none of these is not
     * counted.
     */
    private void reportPlayback() {
        if (playerManager != null) {
            Track track = playerManager.getCurrentTrack();
            if (track != null && track instanceof AudioTrack) {
                AudioTrack atrack = (AudioTrack) track;
                if (!TextUtils.isEmpty(atrack.youtubeVideoId)) {
                    ErrorReporter.getInstance().incrementView(atrack.youtubeVideoId, "YouTubeVideo");
                } else if (!TextUtils.isEmpty(atrack.soundCloudTrackId)) {
                    ErrorReporter.getInstance().incrementView(atrack.soundCloudTrackId, "SoundCloudTrack");
                } else if (!TextUtils.isEmpty(atrack.getLocalPath())) {
                    ErrorReporter.getInstance().incrementView(atrack.getSongId(), "LocalSong");
                } else if (!TextUtils.isEmpty(atrack.getStreamUrl())) {
                    ErrorReporter.getInstance().incrementView(atrack.getSongId(), "Song");
                }
            }
        }
    }

    /**
     * Only an AudioTrack updates the queue, cover and text. The download and report buttons are
     * re-evaluated for any track, including null. Each view is null-checked, so the method is
     * harmless before the views are bound.
     */
    protected void updateSongInfo(Track track) {
        // update queue first
        if (track != null && track instanceof AudioTrack) {
            if (playlistAdapter != null && playlistAdapter.getCount() >= 0) {
                // fragmentAt creates and caches a song list on first access, so this call can
                // create a fragment that is then refreshed.
                SongListFragment list = (SongListFragment) playlistAdapter.fragmentAt(secondPageIndex);
                if (list != null) {
                    list.updateNowPlaying();
                }
            }
            if (coverPager != null && coverAdapter != null) {
                coverAdapter.notifyDataSetChanged();
                // Moves the cover pager to the track's queue position only when the index falls
                // within the adapter's count; a track not in the queue gives a negative index and
                // is skipped.
                int idx = PlayerManager.getInstance().indexOf(track);
                if (idx >= 0 && idx < coverAdapter.getCount()) {
                    coverPager.setCurrentItem(idx);
                }
            }
            if (coverImageView != null) {
                // Prefers coverUrl and falls back to imageUrl; if both are empty, the default
                // circle image is shown.
                String imgUrl = ((AudioTrack) track).coverUrl;
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = ((AudioTrack) track).imageUrl;
                }
                // For URLs from that one image host, asks for the larger variant by swapping the
                // -large.jpg suffix for -t500x500.jpg; both substrings must be present.
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains("-large.jpg") && imgUrl.contains("i1.sndcdn.com")) {
                    imgUrl = imgUrl.replace("-large.jpg", "-t500x500.jpg");
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.getInstance().loadImage(coverImageView, imgUrl, R.drawable.circle_default_drawable);
                } else {
                    coverImageView.setImageResource(R.drawable.circle_default_drawable);
                }
            }

            if (trackTitleView != null) {
                trackTitleView.setText(track.getTitle());
            }
            if (albumTitleView != null) {
                // Subtitle fallback chain: album, then artist, then description. For example, an
                // empty album with artist "A" shows "A". If all three are empty, the subtitle is
                // hidden.
                String des = track.getAlbum();
                if (TextUtils.isEmpty(des)) {
                    des = track.getArtist();
                }
                if (TextUtils.isEmpty(des)) {
                    des = track.getDescription();
                }
                if (!TextUtils.isEmpty(des)) {
                    albumTitleView.setText(des);
                    albumTitleView.setVisibility(View.VISIBLE);
                } else {
                    albumTitleView.setVisibility(View.GONE);
                }
            }
        }
        // Download shows only when downloads are allowed, the track has no local path and the user
        // is trusted. A null track hides it.
        if (downloadButton != null) {
            if (!AppSettings.getInstance().isDownloadAllowed()) {
                downloadButton.setVisibility(View.GONE);
            } else {
                if (track != null && TextUtils.isEmpty(track.getLocalPath())) {
                    if (AppSettings.getInstance().isTrustedUser()) {
                        downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setVisibility(View.GONE);
                    }
                } else {
                    downloadButton.setVisibility(View.GONE);
                }
            }
        }
        // Same rule as download, minus the download-allowed setting: a streamed track for a
        // trusted user.
        if (reportBrokenButton != null) {
            if (track != null && TextUtils.isEmpty(track.getLocalPath())) {
                if (AppSettings.getInstance().isTrustedUser()) {
                    reportBrokenButton.setVisibility(View.VISIBLE);
                } else {
                    reportBrokenButton.setVisibility(View.GONE);
                }
            } else {
                reportBrokenButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * OFF shows the plain tinted icon, ALL the primary-colored repeat icon and ONE the repeat-one
     * icon. Any other value leaves the current icon, and without a bound service the plain icon is
     * shown.
     */
    private void updateRepeatIcon() {
        if (!playerManager.isServiceStarted() || playerManager.getService() == null) {
            repeatButton.setImageDrawable(repeatTintedDrawable);
            return;
        }

        // The mode is read again here, so this also corrects the icon the repeat click listener
        // set beforehand.
        int repeat = playerManager.getService().getRepeatMode();
        if (repeat == AudioPlaybackService.REPEAT_OFF) {
            repeatButton.setImageDrawable(repeatTintedDrawable);
        } else if (repeat == AudioPlaybackService.REPEAT_ALL) {
            repeatButton.setImageDrawable(repeatDrawable);
        } else if (repeat == AudioPlaybackService.REPEAT_ONE) {
            repeatButton.setImageDrawable(repeatOneDrawable);
        }
    }

    /**
     * Enabled only while the service is started and the equalizer controller reports itself
     * available; a null controller counts as unavailable. The disabled state always uses the gray
     * icon.
     */
    private void updateEqualizerState() {
        if (playerManager.isServiceStarted()) {
            boolean enabled = false;
            EqualizerController equalizerManager = playerManager.getEqualizer();
            if (equalizerManager != null) {
                enabled = equalizerManager.isAvailable();
            }
            equalizerButton.setEnabled(enabled);

            if (!enabled) {
                equalizerButton.setImageDrawable(equalizerDisabledDrawable);
            } else {
                equalizerButton.setImageDrawable(equalizerTintedDrawable);
            }

        } else {
            equalizerButton.setEnabled(false);
            equalizerButton.setImageDrawable(equalizerDisabledDrawable);
        }
    }

    /**
     * Mirrors the lyric fragment's mode. OFF shows the idle icon with white "OFF" and locks pager
     * swiping. LYRIC shows the idle icon with white "ON". Any other mode shows the primary icon
     * with "ON" in the primary color. Both ON cases allow swiping. Pager touch is changed only
     * when the label view exists.
     */
    private void updateLyricButton() {
        if (lyricButton == null || playlistPager == null) {
            return;
        }
        LyricFragment lyricFragment = getLyricFragment();
        if (lyricFragment == null) {
            return;
        }
        if (lyricFragment.getMode() == LyricMode.OFF) {
            lyricButton.setImageDrawable(ccModeTintedDrawable);
            if (lyricButtonText != null) {
                lyricButtonText.setText("OFF");
                lyricButtonText.setTextColor(getResources().getColor(android.R.color.white));
                playlistPager.setEnabledTouch(false);
            }
        } else if (lyricFragment.getMode() == LyricMode.LYRIC) {
            lyricButton.setImageDrawable(ccModeTintedDrawable);
            if (lyricButtonText != null) {
                lyricButtonText.setText("ON");
                lyricButtonText.setTextColor(getResources().getColor(android.R.color.white));
                playlistPager.setEnabledTouch(true);
            }
        } else {
            lyricButton.setImageDrawable(ccModeDrawable);
            if (lyricButtonText != null) {
                lyricButtonText.setText("ON");
                lyricButtonText.setTextColor(getResources().getColor(R.color.color1));
                playlistPager.setEnabledTouch(true);
            }
        }
    }

    /**
     * Always the idle icon; no timer state is read here.
     */
    private void updateSleepTimerIcon() {
        sleepTimerButton.setImageDrawable(sleepTimerTintedDrawable);
    }

    private void updateMinimizeIcon() {
        if (minimizeButton != null) {
            minimizeButton.setImageDrawable(minimizeTintedDrawable);
        }
    }

    /**
     * Without a bound service the icon shows shuffle off; otherwise it follows isShuffleEnabled.
     */
    private void updateShuffleIcon() {
        if (!playerManager.isServiceStarted() || playerManager.getService() == null) {
            shuffleButton.setImageDrawable(shuffleTintedDrawable);
            return;
        }
        // Set the proper shuffle image
        if (playerManager.getService().isShuffleEnabled()) {
            shuffleButton.setImageDrawable(shuffleOnDrawable);
        } else {
            shuffleButton.setImageDrawable(shuffleTintedDrawable);
        }
    }

    /**
     * The bar works in whole seconds. For example, a 215000 ms track gives max 215, and a position
     * of 63500 ms gives progress 63 through integer division. Polling starts 500 ms later.
     */
    private void setSeekbarMax(int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
            if (playerManager.getService() != null) {
                seekBar.setProgress(playerManager.getService().getCurrentPosition() / 1000);
            }
            // Start updating the seek bar
            uiHandler.postDelayed(seekBarUpdater, DURATION_TO_UPDATE_SEEKBAR);
        }
    }

    /**
     * Each poll animates to the new second over 200 ms, which finishes before the next 500 ms
     * poll. Cancelling the previous animator keeps two from writing progress at once.
     */
    private void animateSeekBar(int value) {
        if (seekAnimator != null) {
            seekAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(seekBar, "progress", value);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        seekAnimator = animator;
    }

    /**
     * Pushes the playback position in milliseconds to the lyric page, but only while that page is
     * current; in every mode, so the page follows the current track.
     */
    private void updateLyricPosition(int pos) {
        // Position 0 is the lyric page.
        if (playlistPager == null || playlistPager.getCurrentItem() != firstPageIndex) return;
        LyricFragment lyricFragment = getLyricFragment();
        if (lyricFragment == null) return;
        lyricFragment.updatePosition(pos);
    }

    /**
     * Position 0 of the playlist adapter, if it holds a LyricFragment. Because fragmentAt creates
     * on demand, this call creates the lyric fragment the first time. Returns null before
     * setupPagers has created the adapter.
     */
    protected LyricFragment getLyricFragment() {
        LyricFragment lyricFragment;
        if (playlistAdapter != null && playlistAdapter.getCount() > 0) {
            BaseFragment baseFrg = playlistAdapter.fragmentAt(firstPageIndex);
            if (baseFrg != null && baseFrg instanceof LyricFragment) {
                lyricFragment = (LyricFragment) baseFrg;
                return lyricFragment;
            }
        }
        return null;
    }

    /**
     * Empty callback; service changes reach this fragment through updateReceiver instead.
     */
    @Override
    public void onPlayerUpdate() {
    }

    /**
     * Each extra key is checked independently, so one intent can trigger several of these steps,
     * in the order of the if blocks. Numeric payloads arrive as strings and are parsed with
     * parseInt or parseLong, so a sender must put decimal text under those keys.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Builds or refreshes both pagers and hides the loading view.
            if (intent.hasExtra("InitPager") || intent.hasExtra("NewQueueOrder")) {
                setupPagers();
            }
            // A new track position restarts polling at once, refreshes the title and cover, and
            // counts one play view.
            if (intent.hasExtra("UpdatePagerPosition")) {
                uiHandler.removeCallbacks(seekBarUpdater);
                uiHandler.post(seekBarUpdater);
                updateTrackInfo();
                reportPlayback();
            }
            // Restarts polling while a URL is loading, without touching the track info.
            if (intent.hasExtra("LoadingUrl")) {
                uiHandler.removeCallbacks(seekBarUpdater);
                uiHandler.post(seekBarUpdater);
            }
            // Full control refresh; this is the path that updates the icons after the service
            // changes state on its own.
            if (intent.hasExtra("UpdatePlabackControls")) {
                updateTrackInfo();
                updatePlayPauseIcon();
                updateRepeatIcon();
                updateShuffleIcon();
                updateEqualizerState();
                updateSleepTimerIcon();
                updateMinimizeIcon();
            }
            // The payload is a position in milliseconds, the same unit TimeFormatter gets from the
            // seek bar updater.
            if(intent.hasExtra("AudiobookToast")){
                showResumeToast(Long.parseLong(bundle.getString("AudiobookToast")));
            }
            // The payload is the duration already in seconds; onStart sends duration / 1000.
            if (intent.hasExtra("UpdateSeekbarDuration")) {
                // Update seekbar
                setSeekbarMax(Integer.parseInt(bundle.getString("UpdateSeekbarDuration")));
            }
            // Swaps the seek bar for the spinner and stops polling until HideStreamingBar arrives.
            if (intent.hasExtra("ShowStreamingBar")) {
                seekBar.setVisibility(View.INVISIBLE);
                streamingProgressBar.setVisibility(View.VISIBLE);
                uiHandler.removeCallbacks(seekBarUpdater);
            }
            // Restores the seek bar and resumes polling after the usual delay.
            if (intent.hasExtra("HideStreamingBar")) {
                seekBar.setVisibility(View.VISIBLE);
                streamingProgressBar.setVisibility(View.INVISIBLE);
                uiHandler.postDelayed(seekBarUpdater, DURATION_TO_UPDATE_SEEKBAR);
            }
            if (intent.hasExtra("UpdateBufferingProgress")) {
                // Drawn as secondary progress against the same max as the seek bar.
                seekBar.setSecondaryProgress(Integer.parseInt(bundle.getString("UpdateBufferingProgress")));
            }
            // Stops the thumb animation and polling so nothing reads a stopping service.
            if (intent.hasExtra("ServiceStopping")) {
                if (seekAnimator != null) {
                    seekAnimator.cancel();
                }
                uiHandler.removeCallbacks(seekBarUpdater);
            }
        }
    };
    /**
     * Posts a LyricsVisibilityEvent that is true only when position 1 is selected; scrolling
     * callbacks are ignored.
     */
    android.support.v4.view.ViewPager.OnPageChangeListener playlistPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            EventBus.getDefault().post(new LyricsVisibilityEvent(pos == 1));
        }
    };
    /**
     * Selecting a cover page plays the queue track at that position. Programmatic setCurrentItem
     * calls, such as the one in updateSongInfo, also reach this listener when the page changes.
     */
    android.support.v4.view.ViewPager.OnPageChangeListener coverPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            Track track = PlayerManager.getInstance().getTrackAt(pos);
            if (track != null) {
                playTrack(track);
            }
        }
    };
    /**
     * Progress and max are in seconds, and the service reports milliseconds.
     */
    private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Wrapped so a service error while dragging only logs.
            try {
                if (playerManager.getService() != null) {
                    // Max is re-read from the service on every change and becomes 0 if the service
                    // has not started.
                    int totalDuration = playerManager.isServiceStarted() ? playerManager.getService().getDuration()
                            : 0;
                    seekBar.setMax(totalDuration / 1000);
                    // The floating label follows the thumb only for user drags; for example,
                    // progress 75 shows TimeFormatter.format(75000).
                    if (fromUser) {
                        seekbarIndicatorText.setText(TimeFormatter.format(seekBar.getProgress() * 1000));
                    }
                }
            }
            catch(Exception ex) {
                AppLog.error("seekBarChangeListener Exception: " + ex);
            }
        }

        // Stops polling so the animator cannot move the thumb under the user's finger, cancels any
        // pending hide of the label, and shows it.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            uiHandler.removeCallbacks(seekBarUpdater);
            uiHandler.removeCallbacks(hideIndicatorTask);
            seekbarIndicatorParent.setVisibility(View.VISIBLE);
        }

        // Seeks to progress * 1000 ms, for example 90 seconds becomes seekTo(90000). It then
        // restarts polling at once and hides the label one second later.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (playerManager.getService() != null) {
                playerManager.getService().getMediaPlayer().seekTo(progress * 1000);
            }
            uiHandler.post(seekBarUpdater);
            uiHandler.postDelayed(hideIndicatorTask, 1000);
        }
    };
    /**
     * Fades the indicator out over 300 ms; its visibility is reset to VISIBLE at the next drag
     * start.
     */
    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            new ViewAnimator(seekbarIndicatorParent, 300L, 0.9f, 0f, null).start();

        }
    };
    /**
     * Cycles the mode OFF to ALL to ONE and back to OFF. The icon set in each branch is the old
     * mode's icon, and updateRepeatIcon then replaces it with the icon for the new mode. For
     * example, from OFF the button ends showing repeatDrawable.
     */
    private OnClickListener repeatClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerManager.getService() != null) {
                if (playerManager.getService().getRepeatMode() == AudioPlaybackService.REPEAT_OFF) {
                    repeatButton.setImageDrawable(repeatTintedDrawable);
                    playerManager.getService().setRepeatMode(AudioPlaybackService.REPEAT_ALL);
                } else if (playerManager.getService().getRepeatMode() == AudioPlaybackService.REPEAT_ALL) {
                    repeatButton.setImageDrawable(repeatDrawable);
                    playerManager.getService().setRepeatMode(AudioPlaybackService.REPEAT_ONE);
                } else {
                    repeatButton.setImageDrawable(repeatOneDrawable);
                    playerManager.getService().setRepeatMode(AudioPlaybackService.REPEAT_OFF);
                }
            }
            updateRepeatIcon();
        }
    };
    /**
     * Switches the lyric fragment to its next mode and redraws the button from the resulting mode.
     * Nothing happens before the lyric fragment exists.
     */
    private OnClickListener lyricClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lyricButton == null || playlistPager == null) {
                return;
            }
            LyricFragment lyricFragment = getLyricFragment();
            if (lyricFragment == null) {
                return;
            }
            lyricFragment.toggleMode();
            updateLyricButton();
        }
    };
    /**
     * toggleShuffle returns the new state, and updateShuffleIcon then re-reads it from the
     * service. Nothing happens without a bound service.
     */
    private OnClickListener shuffleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerManager.getService() != null) {
                if (playerManager.getService().toggleShuffle()) {
                    shuffleButton.setImageDrawable(shuffleOnDrawable);
                } else {
                    shuffleButton.setImageDrawable(shuffleTintedDrawable);
                }
                updateShuffleIcon();
            }
        }
    };
    /**
     * The branch follows the state before toggling. Pausing stops polling, tells an attached lyric
     * fragment and pauses the view count. Otherwise polling restarts and the lyric fragment and
     * view count resume. The toggle itself runs afterwards on a background task, so this UI work
     * happens first.
     */
    private OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.performHapticFeedback(1);
            if (playerManager.getService() != null
                    && playerManager.getService().isPlaying()) {
                uiHandler.removeCallbacks(seekBarUpdater);
                LyricFragment lrcFrg = getLyricFragment();
                if (lrcFrg != null && lrcFrg.isAdded())
                    lrcFrg.onPlaybackPaused();

                // get now playing song and pause or resume, update view count
                Track track = playerManager.getCurrentTrack();
                if (track != null) {
                    ErrorReporter.getInstance().pauseViewCount(track.getSongId());
                }
            } else {
                uiHandler.post(seekBarUpdater);
                LyricFragment lrcFrg = getLyricFragment();
                if (lrcFrg != null && lrcFrg.isAdded())
                    lrcFrg.onPlaybackResumed();

                Track track = playerManager.getCurrentTrack();
                if (track != null) {
                    ErrorReporter.getInstance().resumeViewCount(track.getSongId());
                }

            }
            // togglePlayback runs off the main thread; playerManager is re-checked there because
            // the service can go away in between.
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (playerManager.getService() != null) {
                        playerManager.getService().togglePlayback();
                    }
                    return null;
                }
            };
            task.execute();
        }
    };
    /**
     * While pressed, shows the primary-colored icon for the current state; any other action
     * restores the idle icon. Without a bound service the icon is left unchanged.
     */
    private OnTouchListener playPauseTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (playerManager.getService() != null) {
                if (action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_HOVER_ENTER
                        || action == MotionEvent.ACTION_MOVE
                        || action == MotionEvent.ACTION_POINTER_DOWN) {
                    if (playerManager.getService().isPlaying()) {
                        playPauseButton.setImageDrawable(pauseDrawable);
                    } else {
                        playPauseButton.setImageDrawable(playDrawable);
                    }
                } else {
                    if (playerManager.getService().isPlaying()) {
                        playPauseButton.setImageDrawable(pauseTintedDrawable);
                    } else {
                        playPauseButton.setImageDrawable(playTintedDrawable);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Primary icon while pressed or hovered, idle icon on any other action.
     */
    private OnTouchListener previousTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                previousButton.setImageDrawable(previousDrawable);
            } else {
                previousButton.setImageDrawable(previousTintedDrawable);
            }
            return false;
        }
    };
    /**
     * Only when playPrevious reports a change does it stop polling and refresh the track info.
     * Polling comes back through a later broadcast or setSeekbarMax.
     */
    private OnClickListener previousClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerManager.getService() != null
                    && playerManager.getService().playPrevious()) {
                uiHandler.removeCallbacks(seekBarUpdater);
                updateTrackInfo();
            }
        }
    };
    /**
     * Same as previous: polling stops only when playNext reports a change.
     */
    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerManager.getService() != null
                    && playerManager.getService().playNext()) {
                uiHandler.removeCallbacks(seekBarUpdater);
                updateTrackInfo();
            }
        }
    };
    /**
     * Primary icon while pressed or hovered, idle icon otherwise.
     */
    private OnTouchListener nextTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                nextButton.setImageDrawable(nextDrawable);
            } else {
                nextButton.setImageDrawable(nextTintedDrawable);
            }
            return false;
        }
    };
    /**
     * Opens the equalizer fragment in SimpleFragmentActivity with its fragment class and title.
     * Using EQUALIZER_ACTIVITY_REQUEST_CODE routes the return to handleActivityResult.
     */
    private OnClickListener equalizerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", EqualizerFragment.class);
            intent.putExtra("titleRsId", R.string.equalizer);
            startActivityForResult(intent, EQUALIZER_ACTIVITY_REQUEST_CODE);
        }
    };
    /**
     * Opens the now-playing list fragment in the same host activity; no result is expected.
     */
    private OnClickListener nowPlayingListClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, SimpleFragmentActivity.class);
            i.putExtra("frmtClzz", PlaylistFragment.class);
            i.putExtra("titleRsId", R.string.now_playing);
            startActivity(i);
        }
    };
    /**
     * Needs a started service with an audio track. It converts the track to a SongEntry and posts
     * a DownloadEvent, leaving the actual download to whichever subscriber handles that event.
     */
    public OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!playerManager.isServiceStarted())
                return;
            if (playerManager.getService() == null)
                return;
            Track track = playerManager.getService().getCurrentTrack();
            if (track != null && track instanceof AudioTrack) {
                SongEntry songEntry = EntityConverter.toSongEntry((AudioTrack) track);

                DownloadEvent downloadEvent = new DownloadEvent(songEntry);
                EventBus.getDefault().post(downloadEvent);
            }
        }
    };

    /**
     * Asks for an optional multi-line note and, on send, reports the track under the first id
     * available. A local file, or a track with no stream URL, sends no report, but the thank-you
     * toast still shows. Empty input sends an empty string.
     */
    public OnClickListener reportBrokenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerManager == null || !playerManager.isServiceStarted())
                return;
            if (playerManager.getService() == null)
                return;
            Track track = playerManager.getService().getCurrentTrack();

            if (track != null && track instanceof AudioTrack) {
                final SongEntry songEntry = EntityConverter.toSongEntry((AudioTrack) track);

                if (songEntry != null) {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.report_broken_url)
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                            .positiveText(R.string.send)
                            .negativeText(R.string.Cancel)
                            .input(0, 0, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    String content = "";
                                    if (!TextUtils.isEmpty(input)) {
                                        content = input.toString();
                                    }
                                    if (!TextUtils.isEmpty(songEntry.youtubeId)) {
                                        ErrorReporter.getInstance().reportSpam(songEntry.youtubeId, "YouTubeVideo", content);
                                    } else if (!TextUtils.isEmpty(songEntry.soundCloudId)) {
                                        ErrorReporter.getInstance().reportSpam(songEntry.soundCloudId, "SoundCloudTrack", content);
                                    } else if (!TextUtils.isEmpty(songEntry.filePath) || TextUtils.isEmpty(track.getStreamUrl())) {

                                    } else {
                                        ErrorReporter.getInstance().reportSpam(track.getSongId(), "Song", content);
                                    }
                                    dialog.dismiss();
                                    Toast.makeText(activity, R.string.report_thanks, Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
            }
        }
    };
    /**
     * While pressed, the primary icon shows only when the service is started, otherwise the white
     * one. On release, updateEqualizerState restores the enabled or disabled look.
     */
    private OnTouchListener equalizerTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                if (playerManager.isServiceStarted()) {
                    equalizerButton.setImageDrawable(equalizerDrawable);
                } else {
                    equalizerButton.setImageDrawable(equalizerTintedDrawable);
                }
            } else {
                updateEqualizerState();
            }
            return false;
        }
    };
    /**
     * Primary icon while pressed, white idle icon otherwise.
     */
    private OnTouchListener nowPlayingListTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                nowPlayingListButton.setImageDrawable(nowPlayingListDrawable);
            } else {
                nowPlayingListButton.setImageDrawable(nowPlayingListTintedDrawable);
            }
            return false;
        }
    };
    /**
     * Primary icon while pressed; on release updateSleepTimerIcon restores the idle icon.
     */
    private OnTouchListener sleepTimerTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                sleepTimerButton.setImageDrawable(sleepTimerDrawable);
            } else {
                updateSleepTimerIcon();
            }
            return false;
        }
    };
    /**
     * Expands or collapses the draggable player panel.
     */
    private OnClickListener minimizeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DraggablePanelManager.getInstance().togglePanel();
        }
    };
    /**
     * Primary icon while pressed; on release updateMinimizeIcon restores the idle icon.
     */
    private OnTouchListener minimizeTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_POINTER_DOWN) {
                minimizeButton.setImageDrawable(minimizeDrawable);
            } else {
                updateMinimizeIcon();
            }
            return false;
        }
    };
    /**
     * Shows the sleep timer dialog for the hosting activity.
     */
    private OnClickListener sleepTimerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SleepTimerDialogs.show(getActivity());
        }
    };
    /**
     * Polling loop. Each run animates the bar to the current second, writes the position and
     * duration labels, and re-posts itself after 500 ms. For example, 63500 ms animates to 63. The
     * loop ends when the service is null or an exception occurs, and stays stopped until something
     * posts it again.
     */
    public Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (playerManager.getService() != null) {
                    int totalDuration = playerManager.getService().getDuration();
                    int currentPosition = playerManager.getService().getCurrentPosition();

                    int seconds = currentPosition / 1000;

                    animateSeekBar(seconds);
                    // Negative values from the player are shown as zero.
                    positionView.setText(TimeFormatter.format(Math.max(0,currentPosition)));
                    durationView.setText(TimeFormatter.format(Math.max(0,totalDuration)));
                    // A lyric update failure only logs, so the loop keeps running.
                    try {
                        updateLyricPosition(currentPosition);
                    } catch (Exception ex) {
                        AppLog.error("Update playing lyric failed with error: " + ex);
                    }

                    uiHandler.postDelayed(seekBarUpdater, DURATION_TO_UPDATE_SEEKBAR);
                }
            }
            catch(Exception ex) {
                AppLog.error("mSeekBarUpdateRunnable Exception: " + ex);
                uiHandler.removeCallbacks(seekBarUpdater);
            }
        }
    };

    /**
     * Stops polling and animates the bar to 0 right away, then asks the service to play the track
     * 200 ms later on the main thread. Any error from the service is swallowed, and polling is
     * left for a later broadcast to restart.
     */
    public void playTrack(final Track track) {
        uiHandler.removeCallbacks(seekBarUpdater);
        animateSeekBar(0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playerManager.getService() != null) {
                        playerManager.getService().playTrack(track);
                    }
                } catch (Throwable t) {
                }
            }
        }, 200);
    }

    /**
     * Refreshes track info whenever the panel is expanded again.
     */
    public void onDraggablePlayerMaximized() {
        AppLog.info("on draggable player maximized");
        updateTrackInfo();
    }

    public void onDraggablePlayerMinimized() {
        AppLog.info("on draggable player minimized");
    }

    /**
     * Closing the panel either way stops playback and hides the download and report buttons.
     */
    public void onDraggablePlayerClosedLeft() {
        AppLog.info("on draggable player closed to left");
        stopPlayerService();
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        if (reportBrokenButton != null) {
            reportBrokenButton.setVisibility(View.GONE);
        }
    }

    public void onDraggablePlayerClosedRight() {
        AppLog.info("on draggable player closed to right");
        stopPlayerService();
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        if (reportBrokenButton != null) {
            reportBrokenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stops playback in the running playback service, if any.
     */
    private void stopPlayerService() {
        AudioPlaybackService service = PlayerManager.getInstance().getService();
        if (service != null) {
            service.stopPlayback();
        }
    }

    public void onDraggablePlayerSlide(float slideOffset) {
    }

    /**
     * The position is in milliseconds and is formatted after the resuming text. The snackbar is
     * skipped when there is no view, and any error only logs.
     */
    public void showResumeToast(long positionToast) {
        try {
            String toastText = activity.getResources()
                    .getString(R.string.resuming_from) + " "
                    + TimeFormatter.format(positionToast) + ".";
            if(getView() != null)
                Snackbar.make(getView(), toastText, Snackbar.LENGTH_SHORT).show();
        } catch (Exception ex) {
            AppLog.error("Exception:" + ex);
        }
    }

    /**
     * Listener told to start playback; see onResume.
     */
    public PlayerStartListener getListener() {
        return listener;
    }

    public void setListener(PlayerStartListener listener) {
        this.listener = listener;
    }

    /**
     * The first resume starts polling. Every resume also re-reads the duration in seconds, and
     * setSeekbarMax posts the updater again. The StartService extra is removed only after a
     * listener has handled it, so without a listener it stays and a later resume retries.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            uiHandler.postDelayed(seekBarUpdater, DURATION_TO_UPDATE_SEEKBAR);
            firstResume = false;
        }
        try {
            if (playerManager.getService() != null)
                setSeekbarMax(playerManager.getService().getDuration() / 1000);
        } catch (Exception ex) {
            AppLog.error(ex.getMessage());
        }

        if (coverAdapter != null)
            coverAdapter.notifyDataSetChanged();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        if (getActivity().getIntent().hasExtra("StartService")) {
            if (getListener() != null) {
                getListener().onStartRequested();
                getActivity().getIntent().removeExtra("StartService");
            }
        }
    }

    /**
     * The activity reference is released from the player manager only when the activity is
     * finishing, not on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity().isFinishing())
            playerManager.setActivity((Activity) null);
    }

    /**
     * Registers for the player's update action first, then asks the manager for a full round of
     * updates. The broadcasts it triggers go to the receiver registered just above. The request is
     * skipped unless the service is started and has a queue.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver,
                new IntentFilter("com.airfile.musicplayer.NEW_SONG_UPDATE_UI"));
        if (playerManager.isServiceStarted() && playerManager.getService() != null && playerManager.getService().getCurrentQueue() != null) {
            // Update controls
            String[] keys = new String[]{"UpdatePagerPosition",
                    "UpdateSeekbarDuration", "HideStreamingBar",
                    "InitPager", "UpdatePlabackControls",
                    "UpdateEQFragment"};
            // Values pair with the keys by index; the duration goes as whole seconds in a string,
            // matching the parseInt in the receiver.
            String[] values = new String[]{"0",
                    playerManager.getService().getDuration() / 1000 + "", "", "", "", ""};
            playerManager.sendUpdate(keys, values);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no broadcasts reach a stopped fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        // The seek bar updater stops with the broadcasts; onResume posts it again.
        uiHandler.removeCallbacks(seekBarUpdater);
        super.onStop();
    }

    /**
     * Both flags are always written as true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CALLED_FROM_FOOTER", true);
        outState.putBoolean("CALLED_FROM_NOTIF", true);
    }

    /**
     * Only "Song" events, compared ignoring case, whose id matches the current track's song id,
     * also ignoring case. The comment count moves by one per event, for example 4 becomes 5 on an
     * increment, and the track info is then redrawn.
     */
    @Subscribe
    public void changedCommentCountEvent(CommentCountEvent commentCountEvent) {
        String id = commentCountEvent.id;
        if ("Song".equalsIgnoreCase(commentCountEvent.type) && playerManager != null && playerManager.getService() != null) {

            Track track = playerManager.getService().getCurrentTrack();
            if (track != null && track instanceof AudioTrack) {
                AudioTrack atrack = (AudioTrack) track;
                if (atrack.getSongId() != null && id.equalsIgnoreCase(atrack.getSongId())) {
                    atrack.commentCount += commentCountEvent.increment ? 1 : -1;
                    updateSongInfo(track);
                }
            }
        }
    }

    /**
     * Empty subscriber; the event is received and ignored.
     */
    @Subscribe
    public void openMusicPlayerItem(PlayerItemEvent playerItemEvent) {

    }

    /**
     * Refreshes the cover pages and reloads the song list at position 1, but only when that
     * fragment exists and is attached to the fragment manager.
     */
    public void refreshQueue() {
        if (coverAdapter != null)
            coverAdapter.notifyDataSetChanged();
        if (playlistAdapter != null && playlistAdapter.getCount() >= secondPageIndex) {
            SongListFragment list = (SongListFragment) playlistAdapter.fragmentAt(secondPageIndex);
            if (list != null && list.isAdded())
                list.reloadList();
        }
    }

    /**
     * Caches one fragment per position in a SparseArray, creating it on first request. Position 0
     * is the lyric fragment and any other position a song list. getCount returns 1, so the pager
     * itself only shows position 0, while fragmentAt can still be called for other positions.
     */
    public final class NowPlayingPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private SparseArray<BaseFragment> fragments;

        @Override
        public Fragment getItem(int position) {
            return this.fragmentAt(position);
        }

        public NowPlayingPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }

        /**
         * Reuses the cached fragment when there is one, so the pager and direct callers share the
         * same instance for each position.
         */
        public BaseFragment fragmentAt(int position) {
            BaseFragment frg = fragments.get(position);
            switch (position) {
                case firstPageIndex:
                    if (frg == null) {
                        frg = new LyricFragment();
                        fragments.put(position, frg);
                    }
                    break;
                default:
                    if (frg == null) {
                        frg = new SongListFragment();
                        fragments.put(position, frg);
                    }
                    break;
            }
            return frg;
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * Position 1 gets the lyric tab title and every other position the songs title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return position == secondPageIndex ? getString(R.string.MusicPlayer_Tab_Lyric)
                    : getString(R.string.MusicPlayer_Tab_Songs);
        }

        /**
         * The item id is the position, which FragmentPagerAdapter uses to tag and find an
         * already-created fragment.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
