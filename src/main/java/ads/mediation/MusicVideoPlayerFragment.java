/*
 * Drives the on-screen player for music videos played by the shared VideoPlaybackService.
 * startPlayback builds the controller view once, shows the loading state and prepares the current
 * entry on a background task. The service's onPrepared callback then sets the prepared flag that
 * position and duration queries need, and plays or pauses depending on whether the draggable panel
 * is closed. The toolbar and controls hide through one pending Handler runnable three seconds
 * after being shown or released. Closing the ad starts a Timer whose task posts back to the UI
 * thread, and registered VideoPlayerListener objects hear of preparation, start, stop and touches.
 */
package ads.mediation;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import orion.app.MainActivity;
import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.app.player.video.service.VideoPlaybackService;
import orion.app.player.video.views.VideoPlayerControllerView;
import orion.app.ui.common.HighlightTextView;
import orion.lib.core.BaseFragment;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class MusicVideoPlayerFragment extends BaseFragment implements VideoPlayerControl {

	/**
	 * Delay before hideControlsRunnable hides the toolbar and controller. Each scheduleAutoHide
	 * call restarts it, so controls shown at 0 ms vanish at 3000 ms unless they are touched or
	 * shown again.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	/**
	 * Listeners notified by onPrepared, resumePlayback, stopPlayback and the touch callbacks.
	 * Because this is a set, a listener added twice is still notified once, and the notification
	 * order is not fixed.
	 */
	private final HashSet<VideoPlayerListener> listeners = new HashSet<VideoPlayerListener>();

	private Toolbar toolbar;
	private SurfaceView videoSurface;
	private View loadingView;
	private RelativeLayout videoSurfaceContainer;
	private ImageButton lyricButton;
	private TextView lyricButtonTextView;

	/**
	 * Tracks what setControlsVisible last applied. toggleControlsVisibility inverts it, so
	 * visibility should only change through that method or the two drift apart.
	 */
	private boolean controlsVisible = true;
	private boolean fullscreen;
	/**
	 * Set while the draggable panel is minimized; toggleControlsVisibility does nothing during
	 * that time.
	 */
	private boolean minimized;
	/**
	 * False from startPlayback until the service reports onPrepared. While false,
	 * getCurrentPosition and getDuration return 0 and togglePlayback reloads instead of playing.
	 */
	private boolean prepared;
	private VideoPlayerControllerView controllerView;
	private LyricSyncHelper lyricSyncHelper;
	/**
	 * Applied once in onPrepared when above zero, then reset so a later preparation does not seek
	 * again.
	 */
	private int pendingSeekPosition = 0;

	private View lyricButtonView;
	private Drawable lyricIconWhite;
	private Drawable lyricIconColor;

	public void addListener(VideoPlayerListener l) {
		listeners.add(l);
	}

	public void removeListener(VideoPlayerListener l) {
		listeners.remove(l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up views here. onActivityCreated later needs videoSurface, toolbar and
		// closeAdButton to be non-null.
		View view = inflater.inflate(getLayoutId(), container, false);
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		videoSurface = (SurfaceView) view.findViewById(R.id.videoSurface);
		loadingView = view.findViewById(R.id.VideoPlayer_LoadingView)
				.findViewById(R.id.VideoPlayer_ProgressBar);
		videoSurfaceContainer = (RelativeLayout) view
				.findViewById(R.id.videoSurfaceContainer);

		closeAdButton = (ImageButton) view.findViewById(R.id.CloseAdButton);
		adViewContainer = (ViewGroup) view.findViewById(R.id.AdViewContainer);

		// Layouts without the lyric button skip its setup, which leaves lyricButton null so
		// updateLyricButton returns early.
		lyricButtonView = view.findViewById(R.id.lyricButtonView);
		if (lyricButtonView != null)
			setupLyricButton();
		return view;
	}

	/**
	 * Subclasses may override this to inflate another layout; onCreateView still expects the same
	 * view ids, with the lyric button optional.
	 */
	protected int getLayoutId() {
		return R.layout.vp_nowplaying;
	}

	void setupLyricButton() {
		// The button is hidden for untrusted users but is still fully set up below.
		if (AppSettings.getInstance().isTrustedUser())
			lyricButtonView.setVisibility(View.VISIBLE);
		else
			lyricButtonView.setVisibility(View.GONE);
		// Two tinted copies of one icon: white for OFF and LYRIC, color1 for LINE, chosen by
		// updateLyricButton.
		lyricIconWhite = DrawableHelper.tint(activity, R.drawable.ic_22_cc_mode,
				getResources().getColor(android.R.color.white));
		lyricIconColor = DrawableHelper.tint(activity, R.drawable.ic_22_cc_mode,
				getResources().getColor(R.color.color1));
		lyricButtonTextView = (TextView) lyricButtonView
				.findViewById(R.id.lyricButtonTextView);
		lyricButton = (ImageButton) lyricButtonView
				.findViewById(R.id.lyricButton);
		lyricButton.setImageDrawable(lyricIconWhite);
		lyricButtonView.setClickable(true);

		lyricButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View view) {
				LyricMode newValue;
				LyricMode currentValue = LyricSettings.getInstance()
						.getVideoPlayingMode();
				// Cycles OFF -> LYRIC -> LINE -> OFF
				if (currentValue == LyricMode.OFF)
					newValue = LyricMode.LYRIC;
				else if (currentValue == LyricMode.LYRIC)
					newValue = LyricMode.LINE;
				else
					newValue = LyricMode.OFF;
				// Lyrics count as enabled in every mode except OFF.
				boolean flag = newValue != LyricMode.OFF;
				LyricSettings.getInstance().setVideoPlayingMode(newValue);
				// The new mode is held in memory and also persisted under this key.
				LyricSettings.getInstance().saveSetting(
						"modeVideoPlayingLyric",
						newValue);
				LyricSettings.getInstance().setVideoLyricEnabled(flag);
				// Only LINE mode keeps highlighted lyrics, so moving to LYRIC or OFF clears them.
				// Before startPlayback there is no controller view to change.
				if (controllerView != null && (newValue == LyricMode.LYRIC || newValue == LyricMode.OFF))
					controllerView.clearHighlightLyrics();
				updateLyricButton();
				if (controllerView != null)
					controllerView.showHideLyricView();
			}

		});
		LyricSettings.getInstance().getVideoPlayingMode();
		updateLyricButton();
	}

	/**
	 * Maps the current mode to the button's look. OFF shows the white icon with "OFF", LYRIC the
	 * white icon with "ON", and any other mode (LINE) the color1 icon with color1 "ON", so colour
	 * alone tells LYRIC from LINE.
	 */
	void updateLyricButton() {
		if (lyricButton == null || lyricButtonTextView == null)
			return;
		LyricMode flag = LyricSettings.getInstance().getVideoPlayingMode();
		AppLog.debug((new StringBuilder()).append("video playing flag: ")
				.append(flag).toString());
		if (flag == LyricMode.OFF) {
			lyricButton.setImageDrawable(lyricIconWhite);
			lyricButtonTextView.setText("OFF");
			lyricButtonTextView.setTextColor(getResources().getColor(
					android.R.color.white));
		} else if (flag == LyricMode.LYRIC) {
			lyricButton.setImageDrawable(lyricIconWhite);
			lyricButtonTextView.setText("ON");
			lyricButtonTextView.setTextColor(getResources().getColor(
					android.R.color.white));
		} else {
			lyricButton.setImageDrawable(lyricIconColor);
			lyricButtonTextView.setText("ON");
			lyricButtonTextView.setTextColor(getResources().getColor(
					R.color.color1));
		}
	}

	/**
	 * The controller is built and anchored once, then reused. Every call resets it for the new
	 * video, shows loading and clears prepared before the background load, so position and
	 * duration read 0 until onPrepared.
	 */
	public void startPlayback() {
		if (controllerView == null) {
			controllerView = new VideoPlayerControllerView(activity);
			controllerView.setAnchorView(videoSurfaceContainer);
			controllerView.setMediaPlayer(this);
			controllerView.onFinishInflate();
		}
		controllerView.resetPlayerControlForNewVideo();
		showLoading(true);
		setControlsVisible(true);
		prepared = false;
		(new LoadVideoTask()).execute();
		refreshPlayerState();
	}

	/**
	 * When prepared, playback starts only if the service exists, is not already playing and the
	 * panel is open; a playing video is left as is. When not prepared, the whole load starts
	 * again.
	 */
	public void togglePlayback() {
		if (prepared) {
			if (VideoPlaybackService.getInstance() != null
					&& !VideoPlaybackService.getInstance().isPlaying())
				if (!DraggablePanelManager.getInstance().isPanelClosed())
					VideoPlaybackService.getInstance().play();
		} else {
			startPlayback();
		}
	}

	public void onPlaybackIdle() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setVolumeControlStream(3);

		// The surface holder is handed to the shared service. This needs onCreateView to have run
		// so that videoSurface is set.
		SurfaceHolder holder = videoSurface.getHolder();
		VideoPlaybackService.getInstance().setDisplay(holder);

		// A white hide icon is applied only when the layout gave the toolbar none. Tapping it
		// toggles the draggable panel rather than navigating.
		Drawable navIcon = toolbar.getNavigationIcon();
		if (navIcon == null) {
			Drawable d = DrawableHelper.getTintedDrawable(activity, R.drawable.ic_22_hide_tabbar, android.R.color.white);
			toolbar.setNavigationIcon(d);
		}
		toolbar.setNavigationOnClickListener(playClickListener);
		closeAdButton.setOnClickListener(closeAdClickListener);

		// Removing before adding lets this method run again without registering the same callback
		// a second time.
		VideoPlaybackService.getInstance().removeCallback(playerCallback);
		VideoPlaybackService.getInstance().addCallback(playerCallback);
		scheduleAutoHide();
		refreshPlayerState();
		clearOptionsMenu();
		showLoading(true);
		EventBus.getInstance().register(this);
		resetState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what onActivityCreated and the close timer set up: the service stops calling
		// playerCallback and any pending ad timer is cancelled.
		if (lyricSyncHelper != null)
			lyricSyncHelper.destroy();
		VideoPlaybackService.getInstance().removeCallback(playerCallback);
		cancelTimers();
		EventBus.getInstance().unregister(this);
	}

	public void clearOptionsMenu() {
		// The toolbar menu is kept empty; refreshPlayerState calls this after every update.
		Menu menu = toolbar.getMenu();
		if (menu != null) {
			menu.clear();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Any menu items passed in are dropped before the superclass runs, so this fragment
		// contributes none.
		if (menu != null)
			menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Applies one visibility to both the toolbar and the controller, and refreshes the lyric view
	 * after each change. Showing schedules the auto-hide only when a controller exists; before
	 * startPlayback, only the toolbar changes.
	 */
	public void setControlsVisible(boolean visible) {
		controlsVisible = visible;
		if (toolbar != null)
			toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (controllerView != null) {
			if (visible) {
				controllerView.show();
			} else {
				controllerView.hide();
			}
			controllerView.showHideLyricView();
			if (visible) {
				scheduleAutoHide();
			}
		}
	}

	private void cancelAutoHide() {
		handler.removeCallbacks(hideControlsRunnable);
	}

	public void clearLyricView() {
		if (controllerView != null) {
			controllerView.clearLyricView();
		}
	}

	/**
	 * Removing first keeps at most one hide pending, so each call restarts the 3000 ms countdown
	 * instead of adding another.
	 */
	private void scheduleAutoHide() {
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, AUTO_HIDE_DELAY_MILLIS);
	}

	private final Handler handler = new Handler();
	/**
	 * Runs on the looper of the thread that constructed the fragment, because the handler is
	 * created with it.
	 */
	private final Runnable hideControlsRunnable = new Runnable() {
		public void run() {
			setControlsVisible(false);
		}
	};

	private MenuItem.OnMenuItemClickListener shareMenuClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Menu clicks act only while the toolbar is shown; the click is reported as handled
			// either way.
			if (toolbar.getVisibility() == View.VISIBLE) {
				int id = menuItem.getItemId();
				if (id == R.id.VideoPlayer_Menu_Share) {
					MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
					ShareHelper.showShareOptions(activity, entry, new DialogUtils.ItemSelectListener() {
						@Override
						public void onItemSelected(String item) {
							// Choosing any share option also leaves fullscreen.
							if (fullscreen)
								toggleFullscreen();
						}
					});
				}
			}
			return true;
		}
	};

	/**
	 * Prepares the current entry off the UI thread. A null entry does nothing, and then no lyric
	 * sync starts.
	 */
	private class LoadVideoTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
			if (entry != null) {
				VideoPlaybackService.getInstance().prepare(entry);

				// Only one view is counted per load. A YouTube id wins, then a local path (counted
				// under entry.id), then a plain id; an entry with none of these is not counted.
				if (!TextUtils.isEmpty(entry.youtubeId))
					ErrorReporter.getInstance().incrementView(entry.youtubeId, "YouTubeVideo");
				else if (!TextUtils.isEmpty(entry.localPath))
					ErrorReporter.getInstance().incrementView(entry.id, "LocalVideo");
				else if (!TextUtils.isEmpty(entry.id))
					ErrorReporter.getInstance().incrementView(entry.id, "MusicVideo");
				// startSyncHelper posts to the UI thread itself, so it may be called from this
				// background thread.
				startSyncHelper();
			}
			return null;
		}

	}

	private final VideoPlaybackCallback playerCallback = new VideoPlaybackCallback() {

		@Override
		public void onPrepared() {
			// Set first so that position and duration queries succeed for the listeners notified
			// below.
			prepared = true;
			if (!VideoPlaybackService.getInstance().isPlaying()) {
				// Seeks only when nothing is playing yet. For example, a pending value of 15000 is
				// applied once and then cleared to 0.
				if (pendingSeekPosition > 0) {
					VideoPlaybackService.getInstance().seekTo(pendingSeekPosition);
					pendingSeekPosition = 0;
				}
				// A closed panel still finishes preparing but stays paused.
				if (DraggablePanelManager.getInstance().isPanelClosed())
					VideoPlaybackService.getInstance().pause();
				else
					VideoPlaybackService.getInstance().play();
			}
			if (controllerView != null) {
				controllerView.updateButtonControl();
			}
			// Ending the loading state also hides the controls, through showLoading.
			showLoading(false);
			refreshPlayerState();
			for (VideoPlayerListener l : listeners)
				l.onVideoPrepared();
		}

		@Override
		public void onCompletion() {
			// Stops lyric sync for the finished video. playNext restarts loading only if the
			// service has a next entry.
			if (lyricSyncHelper != null)
				lyricSyncHelper.stop();
			playNext();
		}

		@Override
		public void onBuffering(boolean isBuffering) {
			AppLog.debug((new StringBuilder()).append("Video is buffering:")
					.append(isBuffering).toString());
			showLoading(isBuffering);
		}

		@Override
		public void onPreparing() {
			AppLog.debug("Video is preparing");
			showLoading(true);
		}

		@Override
		public void onError(Exception exception) {
			AppLog.error((new StringBuilder())
					.append("Error preparing current track:").append(exception)
					.toString());
		}

	};

	/**
	 * Callbacks may arrive off the UI thread, so view changes are posted to it, and the call is
	 * dropped when no activity is attached. Turning loading off also hides the controls, which is
	 * how they vanish once a video is ready or buffering ends.
	 */
	private void showLoading(final boolean loading) {
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (controllerView != null) {
						controllerView.setLoading(loading);
					}
					loadingView.setVisibility(loading ? View.VISIBLE
							: View.GONE);
					if (!loading)
						setControlsVisible(false);
				}

			});
	}

	private final View.OnClickListener playClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			DraggablePanelManager.getInstance().togglePanel();
		}
	};

	/**
	 * The duration and the panel are refreshed only when there is a current entry; the menu is
	 * cleared regardless.
	 */
	protected void refreshPlayerState() {
		if (VideoPlaybackService.getInstance().getCurrentEntry() != null) {
			if (controllerView != null)
				controllerView.updateTotalDuration();
			DraggablePanelManager.getInstance().notifyCallback();
		}
		clearOptionsMenu();
	}

	/**
	 * Posted to the UI thread and skipped when detached. The helper is created once per fragment
	 * and restarted on every load.
	 */
	public void startSyncHelper() {
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (lyricSyncHelper == null)
						lyricSyncHelper = new LyricSyncHelper(MusicVideoPlayerFragment.this);
					lyricSyncHelper.start();
				}

			});
	}

	/**
	 * Returns null until startPlayback has built the controller, and so does getLyricLine2.
	 */
	public HighlightTextView getLyricLine1() {
		if (controllerView != null)
			return controllerView.mLyricLine1;
		else
			return null;
	}

	public HighlightTextView getLyricLine2() {
		if (controllerView != null)
			return controllerView.mLyricLine2;
		else
			return null;
	}

	// MediaPlayer control
	@Override
	public int getCurrentPosition() {
		// Returns 0 before preparation, and also when the service throws; the error is logged
		// rather than passed on.
		if (prepared)
			try {
				return VideoPlaybackService.getInstance().getCurrentPosition();
			} catch (Exception e) {
				AppLog.error((new StringBuilder()).append("Get Current position has error:")
						.append(e.getMessage()).toString());
			}
		return 0;
	}

	@Override
	public int getDuration() {
		// Same guard as getCurrentPosition: 0 when unprepared or on error.
		if (prepared)
			try {
				return VideoPlaybackService.getInstance().getDuration();
			} catch (Exception e) {
				AppLog.error((new StringBuilder()).append("Get duration has error:")
						.append(e.getMessage()).toString());
			}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return VideoPlaybackService.getInstance() != null
				&& VideoPlaybackService.getInstance().isPlaying();
	}

	@Override
	public void resumePlayback() {
		// The view count resumes before playback. When the panel is closed, the service is paused
		// instead of played, yet listeners still receive onVideoStarted. The ad flag is then
		// cleared and the host is asked to refresh its ad.
		MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
        if (entry != null)
        	ErrorReporter.getInstance().resumeViewCount(entry.id);
		VideoPlaybackService vps = VideoPlaybackService.getInstance();
		if (vps != null) {
			if (DraggablePanelManager.getInstance().isPanelClosed())
				VideoPlaybackService.getInstance().pause();
			else
				VideoPlaybackService.getInstance().play();
		}
		for (VideoPlayerListener l : listeners)
			l.onVideoStarted();
		adHidden = false;
		hideAdAndNotify();
	}

	@Override
	public void stopPlayback() {
		// Order: pause the view count, pause, tell listeners, stop lyric sync, then stop the
		// service.
		MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
        if (entry != null)
        	ErrorReporter.getInstance().pauseViewCount(entry.id);
		VideoPlaybackService.getInstance().pause();
		for (VideoPlayerListener l : listeners)
			l.onVideoStopped();
		if (lyricSyncHelper != null)
			lyricSyncHelper.stop();
		VideoPlaybackService.getInstance().stop();
	}

	@Override
	public void playPrevious() {
		// Only a successful move restarts loading and refreshes the panel, so at either end of the
		// queue nothing happens.
		if (VideoPlaybackService.getInstance().moveToPrevious()) {
			startPlayback();
			DraggablePanelManager.getInstance().notifyCallback();
		}
	}

	@Override
	public void playNext() {
		if (VideoPlaybackService.getInstance().moveToNext()) {
			startPlayback();
			DraggablePanelManager.getInstance().notifyCallback();
		}
	}

	@Override
	public void seekTo(int position) {
		if (VideoPlaybackService.getInstance() != null)
			VideoPlaybackService.getInstance().seekTo(position);
	}

	@Override
	public void toggleControlsVisibility() {
		if (minimized) {
			return;
		}
		setControlsVisible(!controlsVisible);
	}

	@Override
	public void toggleFullscreen() {
		// Entering fullscreen forces landscape, sets the window fullscreen flag and shows the
		// entry title in the toolbar. Leaving requests portrait, then unspecified, and clears the
		// flag and the title. The panel manager is told the final state.
		if (fullscreen) {
			fullscreen = false;
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			fullscreen = true;
			adHidden = false;
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (controllerView != null)
			controllerView.updateFullscreenButton(fullscreen);
		if (toolbar != null) {
			if (fullscreen) {
				MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
				if (entry != null)
					toolbar.setTitle(entry.title);
			} else
				toolbar.setTitle(null);
		}
		DraggablePanelManager.getInstance().setFullscreen(fullscreen);
	}

	@Override
	public void onTouchDown() {
		// Holding a finger on the controls cancels the auto-hide, and onTouchUp restarts the 3000
		// ms countdown.
		cancelAutoHide();
		for (VideoPlayerListener l : listeners)
			l.onControlsTouchDown();
	}

	@Override
	public void onTouchUp() {
		scheduleAutoHide();
		for (VideoPlayerListener l : listeners)
			l.onControlsTouchUp();
	}

	/**
	 * Controls are shown before minimized is cleared; setControlsVisible itself does not check
	 * minimized.
	 */
	public void onDraggablePlayerMaximized() {
		AppLog.debug("on draggable player maximized");
		setControlsVisible(true);
		minimized = false;
		resetState();
	}

	/**
	 * Controls are hidden first, then further toggles are blocked until the panel is maximized.
	 */
	public void onDraggablePlayerMinimized() {
		AppLog.debug("on draggable player minimized");
		setControlsVisible(false);
		minimized = true;
		hideAdAndNotify();
	}

	public void onDraggablePlayerClosedLeft() {
		AppLog.debug("on draggable player closed to left");
		closePlayer();
	}

	public void onDraggablePlayerClosedRight() {
		AppLog.debug("on draggable player closed to right");
		closePlayer();
	}

	/**
	 * Closing to either side hides the controls, stops playback, clears the ad flag, refreshes the
	 * ad and cancels the ad timers.
	 */
	protected void closePlayer() {
		setControlsVisible(false);
		stopPlayback();

		adHidden = false;
		hideAdAndNotify();
		cancelTimers();
	}

	@Subscribe
	public void playMusicVideoFromPositionEvent(PlayVideoFromPositionEvent event) {
		// With showOnly set, this just reveals the controls for the current video. Otherwise the
		// service jumps to event.position and loading restarts.
		if (event.showOnly) {
			setControlsVisible(true);
		} else {
			VideoPlaybackService.getInstance().setCurrentIndex(event.position);
			startPlayback();
			refreshPlayerState();
		}
	}

	/* Advertisement */

	private boolean adHidden;
	private ViewGroup adViewContainer;
	private ImageButton closeAdButton;
	/**
	 * Schedules the end of the ad-closed period started by the close button; the controls'
	 * auto-hide uses handler instead.
	 */
	private Timer autoHideTimer;
	private TimerTask autoHideTask;
	/**
	 * Receives the TimerTask's work, so fragment state is changed on the fragment's thread rather
	 * than the Timer thread.
	 */
	protected final Handler uiHandler = new Handler();

	private void resetState() {
	}

	private View.OnClickListener closeAdClickListener = new View.OnClickListener() {

		// Looks the container up again from the current root view. It then hides the container and
		// the button, marks the ad hidden and starts the timer that clears that mark.
		public void onClick(View view) {
			View rootView = getView();
			if (rootView != null) {
				ViewGroup adViewContainer = (ViewGroup) rootView.findViewById(R.id.AdViewContainer);
				if (adViewContainer != null) {
					adViewContainer.setVisibility(View.GONE);
				}
			}
			closeAdButton.setVisibility(View.GONE);
			adHidden = true;

			startCloseTimer();
		}

	};

	/**
	 * Only a MainActivity host is asked to refresh its ad view; other hosts just lose the close
	 * button.
	 */
	private void hideAdAndNotify() {
		if (closeAdButton != null)
			closeAdButton.setVisibility(View.GONE);

		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.updateAdView();
		}
	}

	/**
	 * Nulling both fields lets createCloseTask and later calls see that nothing is pending. A
	 * cancelled Timer cannot schedule again, so startCloseTimer makes a new one each time.
	 */
	private void cancelTimers() {
		if (autoHideTask != null) {
			autoHideTask.cancel();
			autoHideTask = null;
		}
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
	}

	private void startCloseTimer() {
		cancelTimers();
		createCloseTask();
		autoHideTimer = new Timer();
		// The interval is in seconds, and 0 becomes 120, scheduled as 120 * 1000 = 120000 ms. A
		// setting of 45 gives 45000 ms.
		int nextTime = AppSettings.getInstance().getNextInterstitialTime();
		if (nextTime == 0)
			nextTime = 120; // 2 minutes
		autoHideTimer.schedule(autoHideTask, nextTime * 1000);
	}

	private void createCloseTask() {
		if (autoHideTask != null) {
			autoHideTask.cancel();
			autoHideTask = null;
		}
		// The task runs on the Timer's own thread, so all it does is post onCloseTimerFired to
		// uiHandler.
		autoHideTask = new TimerTask() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						onCloseTimerFired();
					}
				});
			}
		};
	}

	private void onCloseTimerFired() {
		// Clears the ad-hidden mark once the interval has passed; cancelling the timers ends the
		// Timer's thread.
		cancelTimers();
		adHidden = false;
		if (DraggablePanelManager.getInstance().isPanelExpanded())
			resetState();
	}

}
