/*
 * JSON body of the album lookup: a reported count and the album list.
 */
package orion.lib.services.itunes.model;

import java.util.List;

/**
 * Resulting albums.
 */
public class ITunesAlbumsForArtistResponse {
    public int resultCount;
    public List<ITunesAlbum> results;
}
