/*
 * Stand-in for squidb's SquidCursor (com.yahoo.squidb.data), which no registry serves: a cursor
 * over the rows of one table that reads a column by its property.
 */
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import ads.mediation.Property;

public class SquidCursor extends CursorWrapper {

    public SquidCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The value of the property's column in the current row, typed as the property is; null for
     * an SQL NULL.
     */
    public <T> T get(Property<T> property) {
        int index = getColumnIndexOrThrow(property.getName());
        if (isNull(index)) {
            return null;
        }
        return property.readValue(this, index);
    }
}
