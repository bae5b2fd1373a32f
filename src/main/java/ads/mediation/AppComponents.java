package ads.mediation;

import android.content.Context;

/**
 * Holds the app's one backend client, shared by every query builder and service.
 */
public class AppComponents {
    private static AppComponents instance;

    private ApiClient apiClient;

    public static synchronized AppComponents getInstance() {
        if (instance == null) {
            instance = new AppComponents();
        }
        return instance;
    }

    public synchronized ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        return apiClient;
    }

    /**
     * The same client; the context is not needed since the base URL comes from AppSettings.
     */
    public ApiClient getApiClient(Context context) {
        return getApiClient();
    }
}
