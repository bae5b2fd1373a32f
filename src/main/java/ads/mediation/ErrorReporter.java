package ads.mediation;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends view counts (POST views) and reports of broken links or spam (POST reports). Failures are
 * only logged.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    private final ApiClient client;

    private ErrorReporter(ApiClient client) {
        this.client = client;
    }

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter(AppComponents.getInstance().getApiClient());
        }
        return instance;
    }

    /**
     * Counts one view of the object.
     */
    public void incrementView(String objectId, String objectType) {
        sendView(objectId, objectType, "view");
    }

    /**
     * Playback of the object paused; its view time stops counting.
     */
    public void pauseViewCount(String objectId) {
        sendView(objectId, null, "pause");
    }

    public void resumeViewCount(String objectId) {
        sendView(objectId, null, "resume");
    }

    /**
     * An object of the type was opened from a list.
     */
    public void log(String objectId, String objectType) {
        sendView(objectId, objectType, "open");
    }

    public void reportSpam(String objectId, String objectType, String detail) {
        Map<String, Object> values = base(objectId, objectType);
        values.put("detail", detail);
        client.post("reports", values, logged("report " + objectId));
    }

    private void sendView(String objectId, String objectType, String action) {
        if (objectId == null) {
            return;
        }
        Map<String, Object> values = base(objectId, objectType);
        values.put("action", action);
        client.post("views", values, logged(action + " " + objectId));
    }

    /**
     * The fields every record about an object carries: the object, this app and the user.
     */
    static Map<String, Object> base(String objectId, String objectType) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("objectId", objectId);
        values.put("objectType", objectType);
        values.put("appId", AppSettings.getInstance().getAppId());
        values.put("userId", UserSession.getInstance().getUserId());
        return values;
    }

    private static ApiClient.BodyCallback logged(final String what) {
        return new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                AppLog.debug("Sent " + what);
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.error("Cannot send " + what + ": " + error);
            }
        };
    }
}
