/*
 * Maps the table playlistItemEntities, which has an auto-increment _id and 16 columns. Among them
 * are orderIndex, text fields for the title, paths, thumbnails and ids, and the long columns
 * msAlbumId, msArtistId, msSongId and playlistId. Static setup follows the same order as the other
 * entity classes: array, table, row id, columns, array slots, then defaults. This class exposes
 * only setters for its columns, each returning this so a whole item can be built in one chain;
 * reads go through the inherited get with the static properties.
 */
package orion.app.entity;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

import ads.mediation.EntityTable;
import ads.mediation.Property;

public class PlaylistItemEntity extends TableModel {

    /**
     * Seventeen slots: _id plus 16 columns, which the static block below fills at indices 0 to 16
     * in declaration order.
     */
    public static final Property<?>[] properties = new Property<?>[17];
    public static final EntityTable table = new EntityTable(PlaylistItemEntity.class, properties, "playlistItemEntities", null);

    public static final Property.LongProperty idProperty = new Property.LongProperty(table, "_id", "PRIMARY KEY AUTOINCREMENT");

    // The row id property is registered before the other columns are created.
    static {
        table.setRowIdProperty(idProperty);
    }

    /**
     * orderIndex is a long column placed first after _id; nothing in this class keeps its values
     * unique or contiguous.
     */
    public static final Property.LongProperty orderIndexProperty = new Property.LongProperty(table, "orderIndex", "DEFAULT 0");
    public static final Property.StringProperty titleProperty = new Property.StringProperty(table, "title", "DEFAULT ''");
    public static final Property.IntegerProperty durationProperty = new Property.IntegerProperty(table, "duration", "DEFAULT 0");
    public static final Property.StringProperty streamUrlProperty = new Property.StringProperty(table, "streamUrl", "DEFAULT ''");
    public static final Property.StringProperty filePathProperty = new Property.StringProperty(table, "filePath", "DEFAULT ''");
    public static final Property.StringProperty thumbnailProperty = new Property.StringProperty(table, "thumbnail", "DEFAULT ''");
    public static final Property.StringProperty thumbnailOgUrlProperty = new Property.StringProperty(table, "thumbnailOgUrl", "DEFAULT ''");
    public static final Property.StringProperty artistNameProperty = new Property.StringProperty(table, "artistName", "DEFAULT ''");
    public static final Property.StringProperty youtubeIdProperty = new Property.StringProperty(table, "youtubeId", "DEFAULT ''");
    public static final Property.StringProperty soundCloudIdProperty = new Property.StringProperty(table, "soundCloudId", "DEFAULT ''");
    /**
     * The three ms-prefixed ids are LongProperty columns defaulting to 0, unlike youtubeId and
     * soundCloudId, which are strings defaulting to ''.
     */
    public static final Property.LongProperty msAlbumIdProperty = new Property.LongProperty(table, "msAlbumId", "DEFAULT 0");
    public static final Property.LongProperty msArtistIdProperty = new Property.LongProperty(table, "msArtistId", "DEFAULT 0");
    public static final Property.LongProperty msSongIdProperty = new Property.LongProperty(table, "msSongId", "DEFAULT 0");
    /**
     * playlistId is declared with only DEFAULT 0 and no REFERENCES clause, so the database does
     * not check it against another table. An item built without setPlaylistId keeps 0.
     */
    public static final Property.LongProperty playlistIdProperty = new Property.LongProperty(table, "playlistId", "DEFAULT 0");
    public static final Property.LongProperty createdAtProperty = new Property.LongProperty(table, "createdAt", "DEFAULT 0");
    public static final Property.LongProperty updatedAtProperty = new Property.LongProperty(table, "updatedAt", "DEFAULT 0");

    @Override
    public Property.LongProperty getIdProperty() {
        return idProperty;
    }

    static {
        properties[0] = idProperty;

        properties[1] = orderIndexProperty;
        properties[2] = titleProperty;
        properties[3] = durationProperty;
        properties[4] = streamUrlProperty;
        properties[5] = filePathProperty;
        properties[6] = thumbnailProperty;
        properties[7] = thumbnailOgUrlProperty;
        properties[8] = artistNameProperty;
        properties[9] = youtubeIdProperty;
        properties[10] = soundCloudIdProperty;
        properties[11] = msAlbumIdProperty;
        properties[12] = msArtistIdProperty;
        properties[13] = msSongIdProperty;
        properties[14] = playlistIdProperty;
        properties[15] = createdAtProperty;
        properties[16] = updatedAtProperty;
    }

    /**
     * Uses super.clone(), because clone() below calls copy().
     */
    public PlaylistItemEntity copy() {
        return (PlaylistItemEntity) super.clone();
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public PlaylistItemEntity clone() {
        // Delegates to copy(), so both entry points return a PlaylistItemEntity.
        return copy();
    }

    /**
     * Shared by every instance, returned uncopied by getDefaultValues(). Seven long columns, so
     * seven 0L entries. duration is the only Integer 0.
     */
    protected static final ContentValues defaultValues;

    static {
        defaultValues = new ContentValues();
        // Entries follow the column order above, and each value's type matches its property; for
        // example, orderIndex gets 0L because it is a LongProperty.
        defaultValues.put(orderIndexProperty.getName(), 0L);
        defaultValues.put(titleProperty.getName(), "");
        defaultValues.put(durationProperty.getName(), 0);
        defaultValues.put(streamUrlProperty.getName(), "");
        defaultValues.put(filePathProperty.getName(), "");
        defaultValues.put(thumbnailProperty.getName(), "");
        defaultValues.put(thumbnailOgUrlProperty.getName(), "");
        defaultValues.put(artistNameProperty.getName(), "");
        defaultValues.put(youtubeIdProperty.getName(), "");
        defaultValues.put(soundCloudIdProperty.getName(), "");
        defaultValues.put(msAlbumIdProperty.getName(), 0L);
        defaultValues.put(msArtistIdProperty.getName(), 0L);
        defaultValues.put(msSongIdProperty.getName(), 0L);
        defaultValues.put(playlistIdProperty.getName(), 0L);
        defaultValues.put(createdAtProperty.getName(), 0L);
        defaultValues.put(updatedAtProperty.getName(), 0L);
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * Android's Parcel finds this creator through the field name CREATOR when unparceling a
     * PlaylistItemEntity. No code here references it, hence the unused suppression.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistItemEntity> CREATOR = new AbstractModel.ModelCreator<>(PlaylistItemEntity.class);

    /**
     * Builds an unsaved item in one chain, e.g. new
     * PlaylistItemEntity().setPlaylistId(pid).setOrderIndex(3L).setTitle(t). An int literal such
     * as 3 does not compile against the Long parameter, so write 3L.
     */
    public PlaylistItemEntity setOrderIndex(Long orderIndex) {
        set(orderIndexProperty, orderIndex);
        return this;
    }

    public PlaylistItemEntity setTitle(String title) {
        set(titleProperty, title);
        return this;
    }

    /**
     * duration takes an Integer, unlike the Long setters around it, so an int argument boxes
     * directly.
     */
    public PlaylistItemEntity setDuration(Integer duration) {
        set(durationProperty, duration);
        return this;
    }

    public PlaylistItemEntity setStreamUrl(String streamUrl) {
        set(streamUrlProperty, streamUrl);
        return this;
    }

    public PlaylistItemEntity setFilePath(String filePath) {
        set(filePathProperty, filePath);
        return this;
    }

    public PlaylistItemEntity setThumbnail(String thumbnail) {
        set(thumbnailProperty, thumbnail);
        return this;
    }

    public PlaylistItemEntity setThumbnailOgUrl(String thumbnailOgUrl) {
        set(thumbnailOgUrlProperty, thumbnailOgUrl);
        return this;
    }

    public PlaylistItemEntity setArtistName(String artistName) {
        set(artistNameProperty, artistName);
        return this;
    }

    public PlaylistItemEntity setYoutubeId(String youtubeId) {
        set(youtubeIdProperty, youtubeId);
        return this;
    }

    public PlaylistItemEntity setSoundCloudId(String soundCloudId) {
        set(soundCloudIdProperty, soundCloudId);
        return this;
    }

    /**
     * msAlbumId, msArtistId and msSongId are independent columns; setting one leaves the others at
     * their stored or default 0L.
     */
    public PlaylistItemEntity setMsAlbumId(Long msAlbumId) {
        set(msAlbumIdProperty, msAlbumId);
        return this;
    }

    public PlaylistItemEntity setMsArtistId(Long msArtistId) {
        set(msArtistIdProperty, msArtistId);
        return this;
    }

    public PlaylistItemEntity setMsSongId(Long msSongId) {
        set(msSongIdProperty, msSongId);
        return this;
    }

    /**
     * Stores the value as given, with no check here that a playlist with that id exists.
     */
    public PlaylistItemEntity setPlaylistId(Long playlistId) {
        set(playlistIdProperty, playlistId);
        return this;
    }

    public PlaylistItemEntity setCreatedAt(Long createdAt) {
        set(createdAtProperty, createdAt);
        return this;
    }

    public PlaylistItemEntity setUpdatedAt(Long updatedAt) {
        set(PlaylistItemEntity.updatedAtProperty, updatedAt);
        return this;
    }

    /**
     * Calls super.setId(id); calling setId(id) here would loop.
     */
    @Override
    public PlaylistItemEntity setId(long id) {
        super.setId(id);
        // Returns this typed as PlaylistItemEntity, so a chain can continue after setId.
        return this;
    }
}
