/*
 * Shows the top bar of the music panel: the current track's title, subtitle and cover, and a
 * play/pause button. updateTrackInfo fills these views on start, on each PlayerManager UI-update
 * broadcast received while started, and when the panel settles maximized or minimized; closing the
 * panel either way clears them. The panel drives the button's fade through onDraggablePlayerSlide.
 * A tap on the button reaches the playback service and a tap on the bar reaches the panel manager,
 * each only when it exists.
 */
package ads.mediation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.app.player.DraggablePanelManager;
import orion.lib.core.BaseFragment;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.PlayerManager;
import orion.lib.musicplayercore.Track;

/**
 * The top of the music panel: the playing track, and a play/pause button that shows as the panel
 * is minimized (the full controls are below it while maximized). A tap on the bar maximizes or
 * minimizes the panel.
 */
public class MusicTopFragment extends BaseFragment {
	private ImageView coverView;
	private TextView titleView;
	private TextView subtitleView;
	private ImageButton playPauseButton;

	/**
	 * Registered only between onStart and onStop, so broadcasts sent while stopped are missed; the
	 * updateTrackInfo call in onStart catches up.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTrackInfo();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_music_top, container, false);
		coverView = (ImageView) view.findViewById(R.id.MusicTop_Cover);
		titleView = (TextView) view.findViewById(R.id.MusicTop_Title);
		subtitleView = (TextView) view.findViewById(R.id.MusicTop_Subtitle);
		playPauseButton = (ImageButton) view.findViewById(R.id.MusicTop_PlayPause);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service may not be bound yet; then the tap does nothing.
				AudioPlaybackService service = PlayerManager.getInstance().getService();
				if (service != null) {
					service.togglePlayback();
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DraggablePanelManager.getInstance() != null) {
					DraggablePanelManager.getInstance().togglePanel();
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keep the receiver paired with the visible
		// lifetime.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
				new IntentFilter(PlayerManager.ACTION_UPDATE_UI));
		updateTrackInfo();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onStop();
	}

	private void updateTrackInfo() {
		// The views are null before onCreateView, and panel callbacks can arrive then, so updates
		// are skipped until the layout exists.
		if (titleView == null) {
			return;
		}
		Track track = PlayerManager.getInstance().getCurrentTrack();
		titleView.setText(track != null ? track.getTitle() : null);
		// The artist is used unless it is null; only then does the album show, so an empty artist
		// string still wins.
		subtitleView.setText(track != null ? (track.getArtist() != null ? track.getArtist() : track.getAlbum()) : null);
		// Only an AudioTrack carries an image URL; other Track types, a null track or an empty URL
		// get the default circle drawable.
		String imageUrl = track instanceof AudioTrack ? ((AudioTrack) track).imageUrl : null;
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().loadImage(coverView, imageUrl, R.drawable.circle_default_drawable);
		} else {
			coverView.setImageResource(R.drawable.circle_default_drawable);
		}
		AudioPlaybackService service = PlayerManager.getInstance().getService();
		// With no bound service the play icon shows.
		playPauseButton.setImageResource(service != null && service.isPlaying() ? R.drawable.ic_48_pause
				: R.drawable.ic_48_play);
	}

	public void onDraggablePlayerMaximized() {
		onDraggablePlayerSlide(0f);
		updateTrackInfo();
	}

	public void onDraggablePlayerMinimized() {
		onDraggablePlayerSlide(1f);
		updateTrackInfo();
	}

	public void onDraggablePlayerClosedLeft() {
		clearTrackInfo();
	}

	public void onDraggablePlayerClosedRight() {
		clearTrackInfo();
	}

	/**
	 * The play button fades in as the panel goes from maximized (0) to minimized (1).
	 */
	public void onDraggablePlayerSlide(float offset) {
		if (playPauseButton != null) {
			playPauseButton.setAlpha(offset);
			// At offset 0 (maximized) the button is INVISIBLE and still keeps its space; any
			// positive offset shows it, e.g. 0.5 halfway gives half alpha.
			playPauseButton.setVisibility(offset > 0f ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void clearTrackInfo() {
		// titleView stands for all three views, since onCreateView sets them together.
		if (titleView != null) {
			titleView.setText(null);
			subtitleView.setText(null);
			coverView.setImageResource(R.drawable.circle_default_drawable);
		}
	}
}
