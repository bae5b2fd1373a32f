/*
 * Each build call returns a new ServiceQuery of MusicVideoEntry on the "musicVideos" collection,
 * sharing the constructor's client.
 */
package ads.mediation;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Music video details with their links (collection "musicVideos").
 */
public class ListLoaderBuilder {
    private final ApiClient client;

    public ListLoaderBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<MusicVideoEntry> build() {
        return new ServiceQuery<MusicVideoEntry>(client, "musicVideos", MusicVideoEntry.class);
    }
}
