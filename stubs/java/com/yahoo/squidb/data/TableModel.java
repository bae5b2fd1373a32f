/*
 * Stand-in for squidb's TableModel (com.yahoo.squidb.data), which no registry serves: a model of
 * one table row with its row id; only the members the app's entities call.
 */
package com.yahoo.squidb.data;

import ads.mediation.Property;

public abstract class TableModel extends AbstractModel {

    /** The id of a model that has no row yet. */
    public static final long NO_ID = 0;

    /**
     * The row id property of the model's table.
     */
    public abstract Property.LongProperty getIdProperty();

    /**
     * Sets the row id.
     */
    public TableModel setId(long id) {
        set(getIdProperty(), Long.valueOf(id));
        return this;
    }

    /** The row id, or NO_ID when the model has none. */
    long getRowId() {
        Long id = get(getIdProperty());
        return id == null ? NO_ID : id.longValue();
    }
}
