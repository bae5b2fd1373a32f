package ads.mediation;

import java.util.Map;

/**
 * Reads and writes the parameter maps sent to the backend. The key comes first, the value
 * second.
 */
public final class ParamMapHelper {

    private ParamMapHelper() {
    }

    public static void put(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
    }

    /**
     * True for Boolean true, a non-zero number, or the text "true" or "1"; false when missing.
     */
    public static boolean getBoolean(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return false;
    }

    /**
     * The number stored under key, or 0 when it is missing or not a number.
     */
    public static int getInt(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
