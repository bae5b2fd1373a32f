package orion.lib.musicplayercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import ads.mediation.AudioTrack;

/**
 * Links the player screens with the running playback service: the service registers itself here
 * and the screens read its state and get its updates through local broadcasts.
 */
public class PlayerManager implements AudioPlaybackService.ServiceListener {
	/**
	 * Action of the update broadcasts; each extra is one update key with a string value.
	 */
	public static final String ACTION_UPDATE_UI = "com.airfile.musicplayer.NEW_SONG_UPDATE_UI";

	private static PlayerManager instance;

	/**
	 * The track the service plays now, kept by the service when it changes.
	 */
	public Track currentTrack;
	private AudioPlaybackService service;
	private Activity activity;

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	void setService(AudioPlaybackService service) {
		this.service = service;
	}

	public AudioPlaybackService getService() {
		return service;
	}

	public boolean isServiceStarted() {
		return service != null;
	}

	public EqualizerController getEqualizer() {
		return service != null ? service.getEqualizer() : null;
	}

	public Track getCurrentTrack() {
		if (service != null && service.getCurrentTrack() != null) {
			return service.getCurrentTrack();
		}
		return currentTrack;
	}

	/**
	 * The track at the start index of the playlist waiting for the service, if any.
	 */
	public Track getDefaultTrack() {
		MusicPlayer player = MusicPlayer.getInstance();
		List<AudioTrack> list = player.getPlaylist();
		if (list != null && player.startIndex >= 0 && player.startIndex < list.size()) {
			return list.get(player.startIndex);
		}
		return null;
	}

	/**
	 * The track to show before the service reports one.
	 */
	public Track getInitialTrack() {
		Track track = getCurrentTrack();
		return track != null ? track : getDefaultTrack();
	}

	public int indexOf(Track track) {
		List<AudioTrack> queue = getQueue();
		return queue != null ? queue.indexOf(track) : -1;
	}

	public Track getTrackAt(int position) {
		List<AudioTrack> queue = getQueue();
		if (queue != null && position >= 0 && position < queue.size()) {
			return queue.get(position);
		}
		return null;
	}

	public List<AudioTrack> getQueue() {
		return service != null ? service.getCurrentQueue() : null;
	}

	/**
	 * Tells the screens that the current track changed.
	 */
	public void notifyTrackChanged() {
		int index = indexOf(getCurrentTrack());
		sendUpdate(new String[]{"UpdatePagerPosition", "UpdatePlabackControls"},
				new String[]{String.valueOf(index), ""});
	}

	/**
	 * Sends one update broadcast; each key goes with the value at the same index.
	 */
	public void sendUpdate(String[] keys, String[] values) {
		Context context = service != null ? service : activity;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(ACTION_UPDATE_UI);
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], i < values.length ? values[i] : "");
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Called when the service starts, and again when the music panel opens on a running one: a
	 * pending playlist is played from its start index; otherwise the screens are brought up to
	 * date.
	 */
	@Override
	public void onServiceReady(AudioPlaybackService service) {
		MusicPlayer player = MusicPlayer.getInstance();
		if (player.hasPendingPlaylist()) {
			service.play(player.startIndex, true);
			return;
		}
		if (player.autoPlay && !service.isPlaying() && service.getCurrentTrack() != null) {
			service.togglePlayback();
		}
		sendUpdate(new String[]{"InitPager", "UpdatePlabackControls"}, new String[]{"", ""});
	}
}
