package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plist dictionary: its values by key, in the order of the file. Strings, numbers, booleans and
 * dates are kept as their text; dictionaries as PlistDict, arrays as PlistArray.
 */
public class PlistEntry {

    protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
    protected final List<String> keys = new ArrayList<String>();

    void put(String key, Object value) {
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        values.put(key, value);
    }

    /**
     * The text of the value under key; null when it is missing or not a plain value.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
