package ads.mediation;

/**
 * What the account services need: the backend client.
 */
public class AccountConfig {
    private final ApiClient client;

    public AccountConfig(ApiClient client) {
        this.client = client;
    }

    public ApiClient getClient() {
        return client;
    }
}
