package orion.lib.services.genre;

import ads.mediation.ApiClient;
import ads.mediation.ServiceQuery;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * The videos of a genre: music videos filtered by genreId (collection "musicVideos").
 */
public class GenreServiceBuilder {
    private final ApiClient client;

    public GenreServiceBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<MusicVideoEntry> build() {
        return new ServiceQuery<MusicVideoEntry>(client, "musicVideos", MusicVideoEntry.class);
    }
}
