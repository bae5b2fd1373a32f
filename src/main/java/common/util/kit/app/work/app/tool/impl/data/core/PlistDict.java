package common.util.kit.app.work.app.tool.impl.data.core;

/**
 * A plist dictionary whose values can also be read by position.
 */
public class PlistDict extends PlistEntry {

    public int size() {
        return keys.size();
    }

    /**
     * The dictionary at position index; null when that value is not a dictionary.
     */
    public PlistEntry getItem(int index) {
        Object value = values.get(keys.get(index));
        return value instanceof PlistEntry ? (PlistEntry) value : null;
    }
}
