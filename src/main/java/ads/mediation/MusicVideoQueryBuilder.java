/*
 * Each build call returns a new ServiceQuery over the musicVideos collection, typed to
 * MusicVideoEntry and using the client given at construction.
 */
package ads.mediation;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Music videos (collection "musicVideos").
 */
public class MusicVideoQueryBuilder {
    private final ApiClient client;

    public MusicVideoQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<MusicVideoEntry> build() {
        return new ServiceQuery<MusicVideoEntry>(client, "musicVideos", MusicVideoEntry.class);
    }
}
