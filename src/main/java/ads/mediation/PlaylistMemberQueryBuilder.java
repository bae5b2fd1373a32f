/*
 * Wraps an ApiClient and hands out a ServiceQuery over the "playlistItems" collection that yields
 * PlaylistItemEntry objects.
 */
package ads.mediation;

import orion.lib.services.playlist.model.PlaylistItemEntry;

/**
 * The entries of server playlists (collection "playlistItems").
 */
public class PlaylistMemberQueryBuilder {
    private final ApiClient client;

    public PlaylistMemberQueryBuilder(ApiClient client) {
        this.client = client;
    }

    /**
     * Each call builds a new query.
     */
    public ServiceQuery<PlaylistItemEntry> build() {
        return new ServiceQuery<PlaylistItemEntry>(client, "playlistItems", PlaylistItemEntry.class);
    }
}
