package ads.mediation;

import android.content.Context;
import android.text.format.Formatter;

import org.json.JSONArray;

/**
 * Values for the backend's filters and parameters. Object ids travel as plain strings.
 */
public final class JsonValueUtils {

    private JsonValueUtils() {
    }

    /**
     * The id as the backend takes it in a filter or a parameter.
     */
    public static String encode(String objectId) {
        return objectId != null ? objectId.trim() : null;
    }

    /**
     * An "inq" filter matching each of the comma-separated ids in refId.
     */
    public static Object toIdArray(String refId) {
        JSONArray ids = new JSONArray();
        if (refId != null) {
            for (String id : refId.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.put(id.trim());
                }
            }
        }
        return JsonHelper.create(ids, "inq");
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
