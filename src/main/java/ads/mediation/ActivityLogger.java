/*
 * Posts one activity record per call to the "activities" endpoint, built from ErrorReporter.base's
 * map plus the action and its success flag. The shared instance is created on first use with the
 * app's ApiClient. A failed post is logged and, only when a callback is given, reported as false;
 * nothing is retried.
 */
package ads.mediation;

import java.util.Map;

/**
 * Records what the user did with an object (POST activities): download, rate, share, app start.
 */
public class ActivityLogger {
    private static ActivityLogger instance;

    private final ApiClient client;

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private ActivityLogger(ApiClient client) {
        this.client = client;
    }

    public static synchronized ActivityLogger getInstance() {
        if (instance == null) {
            instance = new ActivityLogger(AppComponents.getInstance().getApiClient());
        }
        return instance;
    }

    public void logActivity(String objectId, String objectType, String action, boolean success) {
        // With no callback, a failed post is only logged.
        logActivityCallback(objectId, objectType, action, success, null);
    }

    /**
     * callback, when given, hears whether the server stored the record.
     */
    public void logActivityCallback(String objectId, String objectType, String action, boolean success,
                                    final ResultCallback callback) {
        Map<String, Object> values = ErrorReporter.base(objectId, objectType);
        values.put("action", action);
        // This flag is the outcome of the user's action; whether the post itself worked is what
        // ResultCallback reports.
        values.put("success", success);
        client.post("activities", values, new ApiClient.BodyCallback() {
            @Override
            public void onSuccess(String body) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Logged whether or not a callback is given.
                AppLog.error("Cannot log activity: " + error);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
