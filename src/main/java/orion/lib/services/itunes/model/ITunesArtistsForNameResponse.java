/*
 * JSON body of the artist search: a count plus the matching artists.
 */
package orion.lib.services.itunes.model;

import java.util.List;

/**
 * Resulting artists.
 */
public class ITunesArtistsForNameResponse {
    public int resultCount;
    public List<ITunesArtist> results; // ITunesArtist results
}
