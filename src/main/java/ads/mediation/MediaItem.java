package ads.mediation;

/**
 * An entry of playable media (a song, a video) in the lists of the app.
 */
public class MediaItem extends BaseEntry {
}
