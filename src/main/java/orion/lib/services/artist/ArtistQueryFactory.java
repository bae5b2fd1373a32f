package orion.lib.services.artist;

import ads.mediation.ApiClient;
import ads.mediation.ServiceQuery;

/**
 * Artists (collection "artists"). A query with the parameter liked=1 returns only the artists the
 * current user follows.
 */
public class ArtistQueryFactory {
    private final ApiClient client;

    public ArtistQueryFactory(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<ArtistEntry> create() {
        return new ServiceQuery<ArtistEntry>(client, "artists", ArtistEntry.class);
    }
}
