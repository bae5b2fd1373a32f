/*
 * On each build call, hands out a new ServiceQuery over the "events" collection that reads rows as
 * EventEntry through the given ApiClient.
 */
package ads.mediation;

import orion.lib.services.event.model.EventEntry;

/**
 * Full events (collection "events").
 */
public class ArtistEventQueryBuilder {
    private final ApiClient client;

    public ArtistEventQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<EventEntry> build() {
        return new ServiceQuery<EventEntry>(client, "events", EventEntry.class);
    }
}
