package ads.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's notification counter on the backend: GET notifications/count, POST
 * notifications/clear.
 */
public class NotificationApi {
    private final ApiClient client;

    public NotificationApi(ApiClient client) {
        this.client = client;
    }

    public void getUnreadCount(String appId, EntryCallback<NotificationCountResult> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("appId", appId);
        query.put("userId", UserSession.getInstance().getUserId());
        client.get("notifications/count", query, ServiceQuery.entryReply(NotificationCountResult.class, callback));
    }

    /**
     * Marks every notification of the user in the app as read; the reply holds the new count, 0.
     */
    public void markAllRead(String appId, EntryCallback<NotificationCountResult> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("appId", appId);
        values.put("userId", UserSession.getInstance().getUserId());
        client.post("notifications/clear", values, ServiceQuery.entryReply(NotificationCountResult.class, callback));
    }
}
