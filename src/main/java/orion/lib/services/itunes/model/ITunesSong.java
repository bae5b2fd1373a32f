/*
 * One track from the iTunes album lookup. ITunesService keeps only entries whose kind is song,
 * converts trackTimeMillis to whole seconds, and picks the first non-empty artwork URL from 100
 * down to 30.
 */
package orion.lib.services.itunes.model;

/**
 * Info about a song.
 */
public class ITunesSong {

    public int trackId;
    public String trackName;
    public String trackCensoredName;
    public String trackViewUrl;
    public String previewUrl;
    public String artworkUrl30;
    public String artworkUrl60;
    public String artworkUrl100;
    public long trackTimeMillis;
    public String primaryGenreName;
    public int trackCount;
    public int trackNumber;
    public int collectionId;
    public String collectionName;
    public String collectionCensoredName;
    public int artistId;
    public String artistName;
    public String collectionViewUrl;
    public String artistViewUrl;
    public String country;
    public String kind;
}
