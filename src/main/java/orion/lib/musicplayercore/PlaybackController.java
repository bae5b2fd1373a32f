package orion.lib.musicplayercore;

/**
 * Plays the queue of a running playback service.
 */
public interface PlaybackController {
	/**
	 * Plays the track at index. With newQueue true, the playlist handed to MusicPlayer becomes the
	 * queue first.
	 */
	void play(int index, boolean newQueue);
}
