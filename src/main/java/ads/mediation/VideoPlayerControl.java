package ads.mediation;

/**
 * What the video controller view drives: the play button calls resumePlayback to play and
 * stopPlayback to stop, the previous and next buttons call playPrevious and playNext.
 */
public interface VideoPlayerControl {
	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	void resumePlayback();

	void stopPlayback();

	void playPrevious();

	void playNext();

	void seekTo(int position);

	void toggleControlsVisibility();

	void toggleFullscreen();

	void onTouchDown();

	void onTouchUp();
}
