/*
 * Builds a new typed query over the "userSettings" collection on each call, all sharing the client
 * given to the constructor.
 */
package ads.mediation;

/**
 * Per-user settings records (collection "userSettings").
 */
public class ApiServiceFactory {
    private final ApiClient client;

    public ApiServiceFactory(ApiClient client) {
        this.client = client;
    }

    public ServiceQuery<UserSettings> create() {
        return new ServiceQuery<UserSettings>(client, "userSettings", UserSettings.class);
    }
}
