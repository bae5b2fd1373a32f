/*
 * Holds one process-wide NotificationCenter that wraps a NotificationApi. getInstance builds one
 * from the app's ApiClient when setup was never called, while setup replaces any existing
 * instance, so a caller that kept the old one keeps using the old api. Fetching uses the app id
 * the caller passes; clearing uses the one from AppSettings.
 */
package ads.mediation;

/**
 * Entry point for the notification badge count, over the NotificationApi given to setup.
 */
public class NotificationCenter {
    private static NotificationCenter instance;

    private final NotificationApi api;

    private NotificationCenter(NotificationApi api) {
        this.api = api;
    }

    public static synchronized void setup(NotificationApi api) {
        instance = new NotificationCenter(api);
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            setup(new NotificationApi(AppComponents.getInstance().getApiClient()));
        }
        return instance;
    }

    public void fetchUnreadCount(String appId, EntryCallback<NotificationCountResult> callback) {
        api.getUnreadCount(appId, callback);
    }

    /**
     * callback may be null.
     */
    public void clearUnreadCount(EntryCallback<NotificationCountResult> callback) {
        api.markAllRead(AppSettings.getInstance().getAppId(), callback);
    }
}
