package orion.lib.services.playlist.model;

import ads.mediation.BaseEntry;

/**
 * An item of a backend playlist: the object (objectType, objectId) at its order.
 */
public class PlaylistItemEntry extends BaseEntry {

    public String playlistId;
    public String objectType;
    public int order;
}
