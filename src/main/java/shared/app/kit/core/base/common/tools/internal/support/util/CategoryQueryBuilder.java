package shared.app.kit.core.base.common.tools.internal.support.util;

import ads.mediation.ApiClient;

/**
 * Builds the query of the football categories; the result is a CategoryServiceQuery.
 */
public class CategoryQueryBuilder {
    private final ApiClient client;

    public CategoryQueryBuilder(ApiClient client) {
        this.client = client;
    }

    public CategoryServiceQuery build() {
        return new CategoryServiceQuery(client);
    }
}
