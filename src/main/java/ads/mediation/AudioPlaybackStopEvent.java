package ads.mediation;

/**
 * Music playback has stopped for good; the music panel closes.
 */
public class AudioPlaybackStopEvent {
}
