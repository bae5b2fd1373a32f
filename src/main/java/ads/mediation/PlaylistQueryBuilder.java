/*
 * Holds an ApiClient and builds a ServiceQuery over the "playlists" collection, typed as
 * PlaylistEntry.
 */
package ads.mediation;

import orion.lib.services.playlist.model.PlaylistEntry;

/**
 * The user's server playlists (collection "playlists").
 */
public class PlaylistQueryBuilder {
    private final ApiClient client;

    public PlaylistQueryBuilder(ApiClient client) {
        this.client = client;
    }

    /**
     * Each call builds a new query; none is cached.
     */
    public ServiceQuery<PlaylistEntry> build() {
        return new ServiceQuery<PlaylistEntry>(client, "playlists", PlaylistEntry.class);
    }
}
