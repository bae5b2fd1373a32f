package orion.lib.services.itunes.model;

import java.util.List;

/**
 * Collection of all songs.
 */
public class ITunesSongResponse {
    /**
     * Read only when resultCount is positive and results has more than one item.
     */
    public int resultCount;
    public List<ITunesSong> results; // ITunesSong results
}
