package orion.lib.musicplayercore;

import java.util.List;

import ads.mediation.AudioTrack;

/**
 * What the screens hand to the music player: the playlist to play, where to start and the shuffle
 * mode. A playlist stays pending until the playback service takes it as its queue.
 */
public class MusicPlayer {
	private static MusicPlayer instance;

	public int startIndex;
	/**
	 * When true, a running service that gets no new playlist resumes playback once it is ready.
	 */
	public boolean autoPlay;
	private List<AudioTrack> playlist;
	private boolean shuffle;

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public void setPlaylist(List<AudioTrack> playlist) {
		this.playlist = playlist;
	}

	public List<AudioTrack> getPlaylist() {
		return playlist;
	}

	public boolean hasPendingPlaylist() {
		return playlist != null;
	}

	/**
	 * Returns the pending playlist, or null, and clears it.
	 */
	public List<AudioTrack> takePlaylist() {
		List<AudioTrack> list = playlist;
		playlist = null;
		return list;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	/**
	 * The running playback service, or null while none runs.
	 */
	public PlaybackController getController() {
		return PlayerManager.getInstance().getService();
	}
}
