package ads.mediation;

import orion.lib.services.event.model.EventSummary;

/**
 * Event summaries, filtered by the object they belong to (collection "eventSummaries").
 */
public class EventListQueryBuilder {
    private final ApiClient client;

    public EventListQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<EventSummary> build() {
        return new ServiceQuery<EventSummary>(client, "eventSummaries", EventSummary.class);
    }
}
