package ads.mediation;

import orion.lib.services.user.model.UserRole;

/**
 * The roles a member can hold (collection "roles").
 */
public class RoleListLoaderFactory {
    private final ApiClient client;

    public RoleListLoaderFactory(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<UserRole> create() {
        return new ServiceQuery<UserRole>(client, "roles", UserRole.class);
    }
}
