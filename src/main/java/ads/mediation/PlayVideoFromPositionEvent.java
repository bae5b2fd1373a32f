package ads.mediation;

/**
 * Asks the video player to play the queue's video at position, or, with showOnly, just to show
 * its controls.
 */
public class PlayVideoFromPositionEvent {

    public final int position;
    public final boolean showOnly;

    public PlayVideoFromPositionEvent(int position, boolean showOnly) {
        this.position = position;
        this.showOnly = showOnly;
    }
}
