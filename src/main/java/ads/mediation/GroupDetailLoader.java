/*
 * Each call to create returns a new ServiceQuery over the "groups" collection that yields
 * GroupEntry objects.
 */
package ads.mediation;

import orion.lib.services.group.model.GroupEntry;

/**
 * Groups (collection "groups").
 */
public class GroupDetailLoader {
    private final ApiClient client;

    public GroupDetailLoader(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<GroupEntry> create() {
        return new ServiceQuery<GroupEntry>(client, "groups", GroupEntry.class);
    }
}
