/*
 * Each build call returns a new ServiceQuery over the photos collection, typed to PhotoEntry and
 * using the client passed in.
 */
package ads.mediation;

import orion.lib.services.photo.model.PhotoEntry;

/**
 * Photos (collection "photos").
 */
public class PhotoQueryBuilder {
    private final ApiClient client;

    public PhotoQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<PhotoEntry> build() {
        return new ServiceQuery<PhotoEntry>(client, "photos", PhotoEntry.class);
    }
}
