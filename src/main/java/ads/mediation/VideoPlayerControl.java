package ads.mediation;

/**
 * What the video controller view drives: the play button calls pausePlayback to play and
 * stopPlayback to stop, the previous and next buttons call playPrevious and restartPlayback.
 */
public interface VideoPlayerControl {
	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	void pausePlayback();

	void stopPlayback();

	void playPrevious();

	void restartPlayback();

	void seekTo(int position);

	void toggleControlsVisibility();

	void toggleFullscreen();

	void onTouchDown();

	void onTouchUp();
}
