package ads.mediation;

import android.os.Parcel;

import java.util.Date;

/**
 * The fields every entry of the catalogs and the backend shares. Field names match the JSON keys,
 * so the backend's rows fill them by name. Entries that travel in a Parcel implement Parcelable
 * themselves and write these fields through writeEntryFields/readEntryFields.
 */
public class BaseEntry {

    public String id;
    /**
     * The id of the object a row refers to, e.g. the liked object of a like row.
     */
    public String objectId;
    public String slug;
    public String title;
    public String name;
    public String label;
    public String url;
    public String imageUrl;
    /**
     * The kind the backend gives the entry (e.g. "mv" or "live" for a music video); the entity
     * type itself comes from getType().
     */
    public String type;

    public int likesCount;
    public int commentCount;
    public int viewCount;
    public boolean liked;
    public boolean enabled;

    public Date createdAt;
    public Date updatedAt;
    /**
     * When the backend last changed the row; sent back with an update.
     */
    public Date modified;

    public BaseEntry() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The label, else the title, else the name.
     */
    public String getLabel() {
        if (label != null) {
            return label;
        }
        return title != null ? title : name;
    }

    /**
     * The entity type, e.g. "Song" or "MusicVideo": the object type of likes, comments and playlist
     * items.
     */
    public String getType() {
        return getEntityType();
    }

    public String getEntityType() {
        return getTypeName();
    }

    public String getTypeName() {
        return null;
    }

    /**
     * The backend collection that holds this kind of entry, where it has one.
     */
    public String getTableName() {
        return null;
    }

    /**
     * Writes the shared fields, in the order readEntryFields reads them.
     */
    protected void writeEntryFields(Parcel dest) {
        dest.writeString(id);
        dest.writeString(objectId);
        dest.writeString(slug);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeInt(likesCount);
        dest.writeInt(commentCount);
        dest.writeInt(viewCount);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        writeDate(dest, createdAt);
        writeDate(dest, updatedAt);
        writeDate(dest, modified);
    }

    protected void readEntryFields(Parcel in) {
        id = in.readString();
        objectId = in.readString();
        slug = in.readString();
        title = in.readString();
        name = in.readString();
        label = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        likesCount = in.readInt();
        commentCount = in.readInt();
        viewCount = in.readInt();
        liked = in.readInt() == 1;
        enabled = in.readInt() == 1;
        createdAt = readDate(in);
        updatedAt = readDate(in);
        modified = readDate(in);
    }

    /**
     * -1 stands for no date.
     */
    protected static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    protected static Date readDate(Parcel in) {
        long time = in.readLong();
        return time != -1 ? new Date(time) : null;
    }
}
