package ads.mediation;

/**
 * The lyrics page of the now playing screen was shown or hidden.
 */
public class LyricsVisibilityEvent {

    public final boolean visible;

    public LyricsVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
