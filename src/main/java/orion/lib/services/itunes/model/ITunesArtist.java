/*
 * One artist search match; ITunesService uses only its artistId, to look up that artist's albums.
 */
package orion.lib.services.itunes.model;

/**
 * Represents an artist.
 */
public class ITunesArtist {
    public int artistId;
    public String artistName;
    public String artistLinkUrl;
    public String artistType;
    public int amgArtistId;
    public int primaryGenreId;
    public String primaryGenreName;
}
