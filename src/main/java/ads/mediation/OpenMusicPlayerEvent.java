package ads.mediation;

import android.content.Context;

import java.util.List;

/**
 * Asks the main screen to play a list of songs (SongEntry or AudioTrack items) in the music
 * panel, starting at startIndex.
 */
public class OpenMusicPlayerEvent {

    public final Context context;
    public final List<?> songs;
    public final int startIndex;
    public final boolean autoPlay;

    /**
     * The name of the list the songs come from.
     */
    public final String sourceName;

    public OpenMusicPlayerEvent(Context context, List<?> songs, int startIndex, boolean autoPlay, String sourceName) {
        this.context = context;
        this.songs = songs;
        this.startIndex = startIndex;
        this.autoPlay = autoPlay;
        this.sourceName = sourceName;
    }
}
