package ads.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON filters sent to the backend. The value comes first, the key second.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * A new object holding the one pair {key: value}.
     */
    public static JSONObject create(Object value, String key) {
        return put(new JSONObject(), value, key);
    }

    /**
     * Puts {key: value} into json and returns json; a null value removes the key.
     */
    public static JSONObject put(JSONObject json, Object value, String key) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            AppLog.error("Cannot put " + key + ": " + e.getMessage());
        }
        return json;
    }
}
