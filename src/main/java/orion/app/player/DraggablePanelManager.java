/*
 * Runs two draggable panels, one for video and one for music, and keeps at most one of them
 * visible at a time. A static instance is set by create or setInstance and fetched by getInstance,
 * so it must be built before other code calls getInstance. The constructor gives both panels their
 * fragments and listeners, then hides and minimizes them. showMusicPanel and showVideoPanel set
 * the mode flag, hide the other panel, stop or pause its playback, and maximize their own panel
 * with a callback that starts playback. The two listeners pass drag events on to the fragments and
 * ask MainActivity to refresh its ad view.
 */
package orion.app.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

import ads.mediation.MusicTopFragment;
import ads.mediation.MusicVideoPlayerFragment;
import ads.mediation.NowPlayingFragment;
import ads.mediation.VideoBottomFragment;

import orion.app.MainActivity;
import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.core.CoreConfig;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.PlayerManager;

public class DraggablePanelManager {
	/**
	 * Stays null until create or setInstance runs; getInstance returns whatever is stored here.
	 */
	private static DraggablePanelManager instance;
	/**
	 * True after showMusicPanel and false after showVideoPanel. It decides which panel
	 * togglePanel, isPanelExpanded, isPanelClosed and minimizePanels act on.
	 */
	private boolean musicMode;
	/**
	 * Only reported by isFullscreen while not in music mode.
	 */
	private boolean fullscreen;
	private Context context;

	protected MusicVideoPlayerFragment videoFragment;
	private MusicTopFragment musicTopFragment;
	private NowPlayingFragment musicBottomFragment;
	/**
	 * The video panel's current bottom fragment, replaced on every createBottomFragment call.
	 */
	protected FragmentCallback bottomCallback;
	private DraggablePanel videoPanel;
	private DraggablePanel musicPanel;

	/**
	 * Passes video panel drag events to the top fragment. Minimize and both close directions also
	 * call MainActivity.updateAdView, so context must be a MainActivity or the cast throws.
	 */
	private final DraggableListener videoListener = new DraggableListener() {

		@Override
		public void onMaximized() {

			// Maximizing the video collapses the bottom fragment through its callback.
			if (videoFragment != null) {
				videoFragment.onDraggablePlayerMaximized();
			}

			if (bottomCallback != null) {
				bottomCallback.collapse();
			}
		}

		@Override
		public void onSlide(float v) {

		}

		@Override
		public void onMinimized() {
			if (videoFragment != null) {
				videoFragment.onDraggablePlayerMinimized();
			}

			((MainActivity) context).updateAdView();
		}

		@Override
		public void onClosedToLeft() {
			if (videoFragment != null) {
				videoFragment.onDraggablePlayerClosedLeft();
			}

			((MainActivity) context).updateAdView();

		}

		@Override
		public void onClosedToRight() {
			if (videoFragment != null) {
				videoFragment.onDraggablePlayerClosedRight();
			}

			((MainActivity) context).updateAdView();
		}

	};

	/**
	 * Sends each music panel event to the bottom fragment first and then to the top fragment. Each
	 * fragment is null-checked on its own.
	 */
	private final DraggableListener musicListener = new DraggableListener() {

		@Override
		public void onMaximized() {
			if (musicBottomFragment != null) {
				musicBottomFragment.onDraggablePlayerMaximized();
			}

			if (musicTopFragment != null) {
				musicTopFragment.onDraggablePlayerMaximized();
			}

			// The ad is shown only after both fragments have handled the maximize.
			if (musicBottomFragment != null) {
				musicBottomFragment.showAd();
			}
		}

		@Override
		public void onSlide(float v) {
			if (musicBottomFragment != null) {
				musicBottomFragment.onDraggablePlayerSlide(v);
			}

			if (musicTopFragment != null) {
				musicTopFragment.onDraggablePlayerSlide(v);
			}
		}

		@Override
		public void onMinimized() {
			if (musicBottomFragment != null) {
				musicBottomFragment.onDraggablePlayerMinimized();
			}

			if (musicTopFragment != null) {
				musicTopFragment.onDraggablePlayerMinimized();
			}

			((MainActivity) context).updateAdView();
		}

		@Override
		public void onClosedToLeft() {
			if (musicBottomFragment != null) {
				musicBottomFragment.onDraggablePlayerClosedLeft();
			}

			if (musicTopFragment != null) {
				musicTopFragment.onDraggablePlayerClosedLeft();
			}

			((MainActivity) context).updateAdView();
		}

		@Override
		public void onClosedToRight() {
			if (musicBottomFragment != null) {
				musicBottomFragment.onDraggablePlayerClosedRight();
			}

			if (musicTopFragment != null) {
				musicTopFragment.onDraggablePlayerClosedRight();
			}

			((MainActivity) context).updateAdView();
		}

	};

	/**
	 * Replaces the shared instance, for example with a subclass that overrides the create* factory
	 * methods.
	 */
	public static void setInstance(DraggablePanelManager instance) {
		DraggablePanelManager.instance = instance;
	}

	public static void create(Context context, DraggablePanel videoPanel, DraggablePanel musicPanel, FragmentManager fragmentManager) {
		instance = new DraggablePanelManager(context, videoPanel, musicPanel, fragmentManager);
	}

	public static DraggablePanelManager getInstance() {
		return instance;
	}

	/**
	 * Both panels end up hidden (GONE) and minimized, so nothing shows until one of the show
	 * methods runs. Each panel gets its fragment manager before its fragments and listener.
	 */
	public DraggablePanelManager(Context context, DraggablePanel videoPanel, DraggablePanel musicPanel, FragmentManager fragmentManager) {
		this.context = context;
		this.musicMode = false;

		this.videoPanel = videoPanel;
		this.musicPanel = musicPanel;

		this.videoFragment = createVideoTopFragment(false);
		// createBottomFragment also stores the result in bottomCallback. The cast requires the
		// returned callback to be a BaseFragment.
		BaseFragment bottomFragment = (BaseFragment) createBottomFragment(false);

		this.videoPanel.setFragmentManager(fragmentManager);
		this.videoPanel.setTopFragment(videoFragment);
		this.videoPanel.setBottomFragment(bottomFragment);
		this.videoPanel.setDraggableListener(videoListener);
		this.videoPanel.initializeVideoView();
		this.videoPanel.setVisibility(View.GONE);
		this.videoPanel.minimize();

		this.musicTopFragment = createMusicTopFragment();
		this.musicBottomFragment = createMusicBottomFragment();

		this.musicPanel.setFragmentManager(fragmentManager);
		this.musicPanel.setTopFragment(musicTopFragment);
		this.musicPanel.setBottomFragment(musicBottomFragment);
		this.musicPanel.setDraggableListener(musicListener);
		this.musicPanel.initializeMusicView();
		this.musicPanel.setVisibility(View.GONE);
		this.musicPanel.minimize();
	}

	/**
	 * Flips only the panel for the current mode between maximized and minimized.
	 */
	public void togglePanel() {
		if (musicMode) {
			if (this.musicPanel.isMaximized()) {
				this.musicPanel.minimize();
			} else {
				this.musicPanel.maximize();
			}
		} else {
			if (this.videoPanel.isMaximized()) {
				this.videoPanel.minimize();
			} else {
				this.videoPanel.maximize();
			}
		}
	}

	/**
	 * Hides the music panel and closes it to the left without changing musicMode.
	 */
	public void closeMusicPanel() {
		if(this.musicPanel != null) {
			this.musicPanel.setVisibility(View.GONE);
			this.musicPanel.closeToLeft();
		}
	}

	/**
	 * autoPlay true skips starting or notifying the playback service. The caller then handles
	 * playback.
	 */
	public void showMusicPanel(final boolean autoPlay) {
		this.musicMode = true;

		this.videoPanel.setVisibility(View.GONE);

		if(this.videoFragment != null) {
			// Video playback stops before switching, so audio and video do not play together.
			this.videoFragment.stopPlayback();
		}


		int height = context.getResources().getDimensionPixelOffset(R.dimen.VideoPlayerActivity_MusicPlayerHeight);

		// Builds the music fragments only when the top one is missing. The top view height is set
		// only on this path.
		if(this.musicTopFragment == null) {
			this.musicTopFragment = createMusicTopFragment();
			this.musicBottomFragment = createMusicBottomFragment();

			this.musicPanel.setTopViewHeight(height);
			this.musicPanel.setTopFragment(this.musicTopFragment);
			this.musicPanel.setBottomFragment(this.musicBottomFragment);

		}

		// A panel counts as closed when the library says so or when it is hidden. Both reads
		// happen before setVisibility(VISIBLE) below, which would otherwise make the hidden check
		// always false.
		boolean isClosed = this.musicPanel.isClosed() || this.musicPanel.getVisibility() == View.GONE || this.musicPanel.getVisibility() == View.INVISIBLE;
		boolean isMinimized = this.musicPanel.isMinimized();

		this.musicPanel.setVisibility(View.VISIBLE);
		// Example: a hidden panel counts as closed and is maximized, with service work deferred to
		// the callback. A visible panel that is minimized and not closed stays minimized, and the
		// service work runs at once in the else branch.
		if(isClosed || !isMinimized) {

			this.musicPanel.maximize(new com.github.pedrovgs.MaximizeCallback() {
				@Override
				public void onMaximized() {
					// Start the playback service if needed, otherwise notify the running one
					if(!autoPlay) {
						// If the service is not running it is started. Otherwise onServiceReady is
						// sent again to the running service's listener, as if it had just started.
						if(!PlayerManager.getInstance().isServiceStarted()) {
							final Intent intent = new Intent(context, CoreConfig.instance.getPlaybackServiceClass());
							context.startService(intent);
						} else {
							PlayerManager.getInstance().getService().getServiceListener().onServiceReady(PlayerManager.getInstance().getService());
						}
					}

					if(musicBottomFragment != null) {
						musicBottomFragment.showAd();
					}
				}
			});
		} else {
			// Same service start or notify as in the maximize callback, but done right away
			// because the panel stays minimized.
			if(!autoPlay) {
				if(!PlayerManager.getInstance().isServiceStarted()) {
					final Intent intent = new Intent(this.context, CoreConfig.instance.getPlaybackServiceClass());
					context.startService(intent);
				} else {
					PlayerManager.getInstance().getService().getServiceListener().onServiceReady(PlayerManager.getInstance().getService());
				}
			}
		}
	}

	protected MusicTopFragment createMusicTopFragment() {
		return new MusicTopFragment();
	}

	protected NowPlayingFragment createMusicBottomFragment() {
		return new NowPlayingFragment();
	}

	/**
	 * With a music panel present, shows it without touching the service and then maximizes it
	 * again. If showMusicPanel also maximized, showAd can run from both callbacks.
	 */
	public void resumeMusicPanel() {
		if(this.musicPanel != null) {
			showMusicPanel(true);

			this.musicPanel.maximize(new com.github.pedrovgs.MaximizeCallback() {
				@Override
				public void onMaximized() {
					if(musicBottomFragment != null) {
						musicBottomFragment.showAd();
					}
				}
			});

		} else {
			showMusicPanel(false);
		}
	}

	/**
	 * Switches to video mode, pauses audio that is playing, takes audio focus for the video, then
	 * shows and maximizes the video panel.
	 */
	public void showVideoPanel(final boolean autoPlay, final boolean fromMusic) {
		this.musicMode = false;

		this.musicPanel.setVisibility(View.GONE);

		AudioPlaybackService audioService = PlayerManager.getInstance().getService();
		if(audioService != null && audioService.isPlaying()) {
			audioService.pause();
		}

		final AudioManager audioManager =
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager != null) {
			// Focus is requested with no listener, so this code gets no focus-change events.
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		int height = context.getResources().getDimensionPixelOffset(R.dimen.VideoPlayerActivity_VideoPlayerHeight);

		// The top fragment is rebuilt only if it is null. stopPlayback does not clear it, so it is
		// normally reused.
		if(this.videoFragment == null) {
			this.videoFragment = createVideoTopFragment(fromMusic);

			this.videoPanel.setTopViewHeight(height);
			this.videoPanel.setTopFragment(videoFragment);
		}

		// The old bottom fragment's view is hidden before a fresh one replaces it.
		// createBottomFragment also points bottomCallback at the new fragment.
		Fragment bottomFragment = this.videoPanel.getBottomFragment();
		if(bottomFragment != null && bottomFragment.getView() != null) {
			bottomFragment.getView().setVisibility(View.INVISIBLE);
		}

		BaseFragment newBottomFragment = (BaseFragment) createBottomFragment(fromMusic);
		this.videoPanel.setBottomFragment(newBottomFragment);

		// Closed state is read before the panel is made visible, for the same reason as in
		// showMusicPanel.
		boolean isClosed = this.videoPanel.isClosed() || this.videoPanel.getVisibility() == View.GONE || this.videoPanel.getVisibility() == View.INVISIBLE;
		boolean isMinimized = this.videoPanel.isMinimized();

		this.videoPanel.setVisibility(View.VISIBLE);

		if(isClosed || !isMinimized) {
			this.videoPanel.maximize(new com.github.pedrovgs.MaximizeCallback() {
				@Override
				public void onMaximized() {
					// Playback starts only if the fragment is attached. autoPlay starts it,
					// otherwise it toggles. Only this maximize path also calls onPlaybackIdle.
					if(videoFragment != null && videoFragment.isAdded()) {
						if(autoPlay) {
							videoFragment.startPlayback();
						} else {
							videoFragment.togglePlayback();
						}
						videoFragment.onPlaybackIdle();
					}

					if(bottomCallback != null && bottomCallback.isAdded()) {
						bottomCallback.expand();
					}

				}
			});

		} else {
			if(videoFragment != null && videoFragment.isAdded()) {
				if(autoPlay) {
					videoFragment.startPlayback();
				} else {
					videoFragment.togglePlayback();
				}
			}

			if(bottomCallback != null && bottomCallback.isAdded()) {
				bottomCallback.expand();
			}
		}
	}

	/**
	 * The flag is stored and passed to the video panel even in music mode.
	 */
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		this.videoPanel.onChangedFullscreen(fullscreen);
	}

	public boolean isFullscreen() {
		return this.musicMode ? false : fullscreen;
	}

	/**
	 * Ignored in music mode. Otherwise the video fragment handles the fullscreen switch.
	 */
	public void toggleFullscreen() {
		if(!this.musicMode && this.videoFragment != null) {
			this.videoFragment.toggleFullscreen();
		}
	}

	/**
	 * Expanded means maximized and not closed on the current mode's panel.
	 */
	public boolean isPanelExpanded() {
		if(this.musicMode) {
			return this.musicPanel.isMaximized() && !this.musicPanel.isClosed();
		} else {
			return this.videoPanel.isMaximized() && !this.videoPanel.isClosed();
		}
	}

	public boolean isPanelClosed() {
		return this.musicMode ? this.musicPanel.isClosed() : this.videoPanel.isClosed();
	}

	/**
	 * The video panel is always minimized. The music panel is minimized only in music mode.
	 */
	public void minimizePanels() {
		if(musicMode) {
			this.musicPanel.minimize();
		}

		this.videoPanel.minimize();
	}

	/**
	 * Only asks the music bottom fragment to show its ad again.
	 */
	public void refreshMusicFragment() {
		if(musicBottomFragment != null) {
			musicBottomFragment.showAd();
		}
	}

	public void stopVideoPlayback() {
		if(videoFragment != null) {
			videoFragment.stopPlayback();
		}
	}

	/**
	 * Called from the playback service on every track change. The queue refreshes only while the
	 * fragment is attached.
	 */
	public void updateMusicFragment() {
		if(musicBottomFragment != null && musicBottomFragment.isAdded()) {
			musicBottomFragment.refreshQueue();
		}
	}

	/**
	 * Factory hook for subclasses. fromMusic is ignored here.
	 */
	protected MusicVideoPlayerFragment createVideoTopFragment(boolean fromMusic) {
		return new MusicVideoPlayerFragment();
	}

	/**
	 * Also stores the new fragment in bottomCallback as a side effect, which the listener and the
	 * show methods then use.
	 */
	protected FragmentCallback createBottomFragment(boolean fromMusic) {
		bottomCallback = new VideoBottomFragment();
		return bottomCallback;
	}

	/**
	 * Expands the current video bottom fragment, if any.
	 */
	public void notifyCallback() {
		if (bottomCallback != null) {
			bottomCallback.expand();
		}
	}

	/**
	 * Contract for the video bottom fragment. isAdded matches Fragment.isAdded, so a Fragment
	 * subclass can meet it directly.
	 */
	public interface FragmentCallback {
		public void collapse();
		public void expand();
		public boolean isAdded();
	}
}
