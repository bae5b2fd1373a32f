package ads.mediation;

/**
 * The kinds of device media that SongLoader reads from the MediaStore.
 */
public enum MediaType {
    Song,
    Genre,
    Album,
    Artist,
    MusicVideo
}
