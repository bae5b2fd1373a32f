/*
 * Maps the table keywordHistoryEntities, which has an auto-increment _id, a title string and two
 * long timestamp columns. Its static setup follows the same top-to-bottom order: the properties
 * array is handed to the table, _id is registered as the row id, the columns are created, the
 * array is filled and the defaults are populated. Instances read title and write their columns
 * through chainable setters, and unset values fall back to the shared defaults.
 */
package orion.app.entity;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import ads.mediation.EntityTable;
import ads.mediation.Property;

public class KeywordHistoryEntity extends TableModel {

    /**
     * Four slots: _id at 0, then title, createdAt and updatedAt at 1 to 3.
     */
    public static final Property<?>[] properties = new Property<?>[4];
    public static final EntityTable table = new EntityTable(KeywordHistoryEntity.class, properties, "keywordHistoryEntities", null);

    public static final Property.LongProperty idProperty = new Property.LongProperty(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // The row id property is registered before the other columns are created.
    static {
        table.setRowIdProperty(idProperty);
    }

    public static final Property.StringProperty titleProperty = new Property.StringProperty(table, "title", "DEFAULT ''");
    public static final Property.LongProperty createdAtProperty = new Property.LongProperty(table, "createdAt", "DEFAULT 0");
    public static final Property.LongProperty updatedAtProperty = new Property.LongProperty(table, "updatedAt", "DEFAULT 0");

    @Override
    public Property.LongProperty getIdProperty() {
        return idProperty;
    }

    static {
        properties[0] = idProperty;

        properties[1] = titleProperty;
        properties[2] = createdAtProperty;
        properties[3] = updatedAtProperty;
    }

    /**
     * Uses super.clone(), not clone(), because clone() below delegates here and calling it would
     * recurse without end.
     */
    public KeywordHistoryEntity copy() {
        return (KeywordHistoryEntity) super.clone();
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public KeywordHistoryEntity clone() {
        return copy();
    }

    /**
     * Shared by all, returned uncopied by getDefaultValues(). Entries mirror the SQL defaults, with
     * 0L for the long timestamp columns.
     */
    protected static final ContentValues defaultValues;

    static {
        defaultValues = new ContentValues();
        defaultValues.put(titleProperty.getName(), "");
        defaultValues.put(createdAtProperty.getName(), 0L);
        defaultValues.put(updatedAtProperty.getName(), 0L);
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<KeywordHistoryEntity> CREATOR = new AbstractModel.ModelCreator<>(KeywordHistoryEntity.class);

    public String getTitle() {
        return get(titleProperty);
    }

    /**
     * Returns this for chaining, e.g. new KeywordHistoryEntity().setTitle(q).setCreatedAt(now).
     */
    public KeywordHistoryEntity setTitle(String title) {
        set(titleProperty, title);
        return this;
    }

    /**
     * Stores the value as given; nothing in this class fills createdAt automatically, so an unset
     * value keeps the 0L default.
     */
    public KeywordHistoryEntity setCreatedAt(Long createdAt) {
        set(createdAtProperty, createdAt);
        return this;
    }

    /**
     * Calls super.setId(id); calling setId(id) here would recurse.
     */
    @Override
    public KeywordHistoryEntity setId(long id) {
        super.setId(id);
        // Returns this typed as KeywordHistoryEntity, so chaining continues after setId.
        return this;
    }
}
