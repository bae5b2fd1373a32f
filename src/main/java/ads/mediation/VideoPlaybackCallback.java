package ads.mediation;

/**
 * Told by the video playback service how the current video is doing. Calls arrive on the main
 * thread.
 */
public interface VideoPlaybackCallback {
	/** The video's stream is being looked up and loaded. */
	void onPreparing();

	/** The video is loaded and can play. */
	void onPrepared();

	/** Playback waits for data (true) or goes on again (false). */
	void onBuffering(boolean isBuffering);

	/** The video played to its end. */
	void onCompletion();

	/** The video could not be found, loaded or played. */
	void onError(Exception exception);
}
