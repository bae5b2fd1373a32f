/*
 * Holds one album from the lookup; ITunesService reads its id, names, track count, collection type
 * and the 100 or 60 artwork URLs to build an AlbumEntry.
 */
package orion.lib.services.itunes.model;

/**
 * Represents an album.
 */
public class ITunesAlbum {
    public int collectionId;
    public int amgArtistId;
    public String collectionName;
    public String collectionCensoredName;
    public String artistViewUrl;
    public String collectionViewUrl;
    public String artworkUrl60;
    public String artworkUrl100;
    public String collectionType;
    public String artistName;
    public String country;
    public int trackCount;
    public String primaryGenreName;
    public int artistId;
}
