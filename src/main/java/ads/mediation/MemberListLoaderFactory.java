/*
 * Each create call returns a new ServiceQuery of GroupMembership on the "groupMemberships"
 * collection, sharing the constructor's client.
 */
package ads.mediation;

import orion.lib.services.user.model.GroupMembership;

/**
 * Memberships of groups (collection "groupMemberships").
 */
public class MemberListLoaderFactory {
    private final ApiClient client;

    public MemberListLoaderFactory(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<GroupMembership> create() {
        return new ServiceQuery<GroupMembership>(client, "groupMemberships", GroupMembership.class);
    }
}
