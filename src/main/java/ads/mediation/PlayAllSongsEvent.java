package ads.mediation;

/**
 * Asks the song list on screen to play all its songs, shuffled or in order.
 */
public class PlayAllSongsEvent {

    public final boolean shuffle;

    public PlayAllSongsEvent(boolean shuffle) {
        this.shuffle = shuffle;
    }
}
