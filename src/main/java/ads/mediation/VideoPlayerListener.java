package ads.mediation;

/**
 * Told by the video player screen about playback and touches on its controls.
 */
public interface VideoPlayerListener {
	void onVideoPrepared();

	void onVideoStarted();

	void onVideoStopped();

	void onControlsTouchDown();

	void onControlsTouchUp();
}
