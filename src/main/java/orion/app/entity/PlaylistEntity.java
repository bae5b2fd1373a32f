/*
 * Maps the table playlistEntities, which has an auto-increment _id, a title, two thumbnail
 * strings, an Integer numberOfItems and long createdAt and updatedAt columns. These are wired up
 * in the same static order as the other entity classes. Setters record values on the model and
 * return this for chaining. numberOfItems is the only column with a getter here, and unset columns
 * fall back to the shared defaults.
 */
package orion.app.entity;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import ads.mediation.EntityTable;
import ads.mediation.Property;

public class PlaylistEntity extends TableModel {

    /**
     * Seven slots: _id plus six columns, at indices 0 to 6, written by the static block below.
     */
    public static final Property<?>[] properties = new Property<?>[7];
    public static final EntityTable table = new EntityTable(PlaylistEntity.class, properties, "playlistEntities", null);

    public static final Property.LongProperty idProperty = new Property.LongProperty(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // The row id property is registered before the other columns are created.
    static {
        table.setRowIdProperty(idProperty);
    }

    public static final Property.StringProperty titleProperty = new Property.StringProperty(table, "title", "DEFAULT ''");
    public static final Property.StringProperty thumbnailPathProperty = new Property.StringProperty(table, "thumbnailPath", "DEFAULT ''");
    public static final Property.StringProperty thumbnailUrlProperty = new Property.StringProperty(table, "thumbnailUrl", "DEFAULT ''");
    /**
     * numberOfItems is a stored count; nothing in this class updates it when rows in
     * playlistItemEntities change.
     */
    public static final Property.IntegerProperty numberOfItemsProperty = new Property.IntegerProperty(table, "numberOfItems", "DEFAULT 0");
    public static final Property.LongProperty createdAtProperty = new Property.LongProperty(table, "createdAt", "DEFAULT 0");
    public static final Property.LongProperty updatedAtProperty = new Property.LongProperty(table, "updatedAt", "DEFAULT 0");

    @Override
    public Property.LongProperty getIdProperty() {
        return idProperty;
    }

    static {
        properties[0] = idProperty;

        properties[1] = titleProperty;
        properties[2] = thumbnailPathProperty;
        properties[3] = thumbnailUrlProperty;
        properties[4] = numberOfItemsProperty;
        properties[5] = createdAtProperty;
        properties[6] = updatedAtProperty;
    }

    /**
     * Uses super.clone(), not clone(). clone() below calls copy(), and the two would recurse.
     */
    public PlaylistEntity copy() {
        return (PlaylistEntity) super.clone();
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public PlaylistEntity clone() {
        return copy();
    }

    /**
     * Shared, returned uncopied by getDefaultValues(). 0 (Integer) for numberOfItems and 0L
     * for the long timestamps match the column types.
     */
    protected static final ContentValues defaultValues;

    static {
        defaultValues = new ContentValues();
        defaultValues.put(titleProperty.getName(), "");
        defaultValues.put(thumbnailPathProperty.getName(), "");
        defaultValues.put(thumbnailUrlProperty.getName(), "");
        defaultValues.put(numberOfItemsProperty.getName(), 0);
        defaultValues.put(createdAtProperty.getName(), 0L);
        defaultValues.put(updatedAtProperty.getName(), 0L);
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistEntity> CREATOR = new AbstractModel.ModelCreator<>(PlaylistEntity.class);

    /**
     * Each setter records the value on this model only and returns this, e.g. new
     * PlaylistEntity().setTitle(t).setCreatedAt(now).
     */
    public PlaylistEntity setTitle(String title) {
        set(titleProperty, title);
        return this;
    }

    public PlaylistEntity setThumbnailPath(String thumbnailPath) {
        set(thumbnailPathProperty, thumbnailPath);
        return this;
    }

    public PlaylistEntity setThumbnailUrl(String thumbnailUrl) {
        set(thumbnailUrlProperty, thumbnailUrl);
        return this;
    }

    /**
     * Returns the stored Integer, which is 0 on a fresh instance; unboxing a null value throws
     * NullPointerException.
     */
    public Integer getNumberOfItems() {
        return get(numberOfItemsProperty);
    }

    /**
     * Stored as given, with no check against the number of item rows.
     */
    public PlaylistEntity setNumberOfItems(Integer numberOfItems) {
        set(numberOfItemsProperty, numberOfItems);
        return this;
    }

    public PlaylistEntity setCreatedAt(Long createdAt) {
        set(createdAtProperty, createdAt);
        return this;
    }

    public PlaylistEntity setUpdatedAt(Long updatedAt) {
        set(PlaylistEntity.updatedAtProperty, updatedAt);
        return this;
    }

    /**
     * Calls super.setId(id), because calling setId(id) here would recurse forever. It returns this
     * typed as PlaylistEntity so a chain can continue.
     */
    @Override
    public PlaylistEntity setId(long id) {
        super.setId(id);
        return this;
    }
}
