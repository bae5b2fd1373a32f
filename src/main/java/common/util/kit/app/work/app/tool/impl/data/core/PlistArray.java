package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist array.
 */
public class PlistArray {

    private final List<Object> items = new ArrayList<Object>();

    void add(Object value) {
        items.add(value);
    }

    public int size() {
        return items.size();
    }

    /**
     * The dictionary at position index; null when that item is not a dictionary.
     */
    public PlistDict get(int index) {
        Object value = items.get(index);
        return value instanceof PlistDict ? (PlistDict) value : null;
    }
}
