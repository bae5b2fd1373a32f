/*
 * An overlay that passes button, seek bar and tap input to a VideoPlayerControl and shows its
 * state back: the play/pause icon, duration, position and lyric lines. The child views exist only
 * after onFinishInflate inflates vp_controller into this frame. Until then the public methods that
 * use them return without effect, because their fields are null. While the controls are visible, a
 * runnable on the main handler refreshes the seek bar every PROGRESS_INTERVAL milliseconds, and
 * hide or detaching stops it. Input does nothing until setMediaPlayer has set the player.
 */
package orion.app.player.video.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ads.mediation.LyricMode;
import ads.mediation.LyricSettings;
import ads.mediation.TimeFormatter;
import ads.mediation.VideoPlayerControl;
import orion.app.R;
import orion.app.ui.common.HighlightTextView;

/**
 * The controls laid over the video: play/pause, previous, next, fullscreen, a seek bar with the
 * times, and two lyric lines. It covers its anchor view; a tap on it shows or hides the controls
 * through the player. The lyric lines show whenever the video lyric mode is on.
 */
public class VideoPlayerControllerView extends FrameLayout {
	/**
	 * Milliseconds between seek bar refreshes while the controls are visible.
	 */
	private static final int PROGRESS_INTERVAL = 500;

	public HighlightTextView mLyricLine1;
	public HighlightTextView mLyricLine2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoPlayerControl player;
	private View controls;
	private View lyricView;
	private ImageButton pauseButton;
	private ImageButton fullscreenButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView endTimeView;
	/**
	 * While true, the play button is INVISIBLE, so it keeps its space in the layout.
	 */
	private boolean loading;
	/**
	 * Set while the user holds the seek bar thumb; updateProgress skips then, so the thumb does
	 * not jump under the finger.
	 */
	private boolean dragging;

	/**
	 * Reschedules itself only while the controls are VISIBLE. hide and onDetachedFromWindow also
	 * remove it directly.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (controls != null && controls.getVisibility() == View.VISIBLE) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public VideoPlayerControllerView(Context context) {
		super(context);
	}

	/**
	 * Lays this view over the anchor, which then holds the controls.
	 */
	public void setAnchorView(ViewGroup anchor) {
		// The getParent check stops a second add. A call with another anchor while already
		// attached does nothing.
		if (anchor != null && getParent() == null) {
			anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setMediaPlayer(VideoPlayerControl player) {
		this.player = player;
	}

	/**
	 * Builds the controls and binds them to the player; called once after setMediaPlayer.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// attachToRoot is true, so the layout's views become children of this frame and the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.vp_controller, this, true);
		controls = findViewById(R.id.VideoController_Controls);
		lyricView = findViewById(R.id.VideoController_LyricView);
		mLyricLine1 = (HighlightTextView) findViewById(R.id.VideoController_LyricLine1);
		mLyricLine2 = (HighlightTextView) findViewById(R.id.VideoController_LyricLine2);
		pauseButton = (ImageButton) findViewById(R.id.VideoController_Pause);
		fullscreenButton = (ImageButton) findViewById(R.id.VideoController_Fullscreen);
		seekBar = (SeekBar) findViewById(R.id.VideoController_SeekBar);
		currentTimeView = (TextView) findViewById(R.id.VideoController_CurrentTime);
		endTimeView = (TextView) findViewById(R.id.VideoController_EndTime);

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.stopPlayback();
				} else {
					player.resumePlayback();
				}
				updateButtonControl();
			}
		});
		findViewById(R.id.VideoController_Previous).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.playPrevious();
				}
			}
		});
		findViewById(R.id.VideoController_Next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.playNext();
				}
			}
		});
		fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.toggleFullscreen();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags write the time here; updateProgress writes it for programmatic
				// changes.
				if (fromUser) {
					currentTimeView.setText(TimeFormatter.format(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				if (player != null) {
					player.onTouchDown();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				if (player != null) {
					// The bar's max is the duration and its progress the position, so the progress
					// value goes straight to seekTo. The seek happens once, on release.
					player.seekTo(bar.getProgress());
					player.onTouchUp();
				}
			}
		});
		showHideLyricView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a player the touch is not consumed and goes to the views beneath.
		if (player == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			player.onTouchDown();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			player.onTouchUp();
			// Controls toggle on release. Returning true for ACTION_DOWN is what makes this view
			// receive the ACTION_UP.
			player.toggleControlsVisibility();
		}
		return true;
	}

	/**
	 * Back to the start for the next video: no progress, no times, no lyrics.
	 */
	public void resetPlayerControlForNewVideo() {
		if (seekBar == null) {
			return;
		}
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// Max 0 leaves the bar empty until updateTotalDuration sets the next duration.
		seekBar.setMax(0);
		currentTimeView.setText(TimeFormatter.format(0));
		endTimeView.setText(TimeFormatter.format(0));
		clearLyricView();
		updateButtonControl();
	}

	public void show() {
		if (controls == null) {
			return;
		}
		controls.setVisibility(View.VISIBLE);
		updateButtonControl();
		// Removing first keeps a single updater running when show is called while the controls are
		// already shown.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	public void hide() {
		if (controls == null) {
			return;
		}
		controls.setVisibility(View.GONE);
		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * The lyric lines show while the video lyric mode is not OFF.
	 */
	public void showHideLyricView() {
		if (lyricView != null) {
			boolean on = LyricSettings.getInstance().getVideoPlayingMode() != LyricMode.OFF;
			lyricView.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	public void clearHighlightLyrics() {
		if (mLyricLine1 != null) {
			mLyricLine1.setHighlightWidth(0);
			// Both lines are set together in onFinishInflate, so checking one covers both.
			mLyricLine2.setHighlightWidth(0);
		}
	}

	public void clearLyricView() {
		if (mLyricLine1 != null) {
			mLyricLine1.setText("");
			mLyricLine2.setText("");
			clearHighlightLyrics();
		}
	}

	/**
	 * The play button shows pause while playing; it is hidden while the video loads.
	 */
	public void updateButtonControl() {
		if (pauseButton == null || player == null) {
			return;
		}
		pauseButton.setImageResource(player.isPlaying() ? R.drawable.ic_48_pause : R.drawable.ic_48_play);
		pauseButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	public void updateTotalDuration() {
		if (seekBar == null || player == null) {
			return;
		}
		int duration = player.getDuration();
		// A negative duration is clamped, e.g. -1 gives a max of 0.
		seekBar.setMax(Math.max(0, duration));
		endTimeView.setText(TimeFormatter.format(Math.max(0, duration)));
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		updateButtonControl();
	}

	public void updateFullscreenButton(boolean fullscreen) {
		if (fullscreenButton != null) {
			fullscreenButton.setImageResource(fullscreen ? R.drawable.ic_22_fullscreen_exit
					: R.drawable.ic_22_fullscreen);
		}
	}

	private void updateProgress() {
		if (player == null || seekBar == null || dragging) {
			return;
		}
		int duration = player.getDuration();
		int position = player.getCurrentPosition();
		// The duration is read on every tick, so a duration that only becomes known after loading
		// still corrects the max here.
		if (seekBar.getMax() != duration) {
			updateTotalDuration();
		}
		seekBar.setProgress(position);
		currentTimeView.setText(TimeFormatter.format(Math.max(0, position)));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the updater so no pending post keeps refreshing this view after it leaves the
		// window.
		handler.removeCallbacks(progressUpdater);
		super.onDetachedFromWindow();
	}
}
