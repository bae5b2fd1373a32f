package orion.lib.services.genre;

import ads.mediation.ApiClient;
import ads.mediation.MusicVideoQueryBuilder;


/**
 * The videos of a genre: music videos filtered by genreId (collection "musicVideos").
 */
public class GenreServiceBuilder extends MusicVideoQueryBuilder {

    public GenreServiceBuilder(ApiClient client) {
        super(client);
    }
}
