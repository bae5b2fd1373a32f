package orion.lib.services.installation.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * An access log entry that can be written to a {@link Parcel}.
 */
public class AccessLogEntry extends BaseEntry implements Parcelable {

    public String userId;

    public String timestamp;

    public boolean explicitContent;

    public boolean downloadable;

    public boolean favorite;

    /**
     * Creates a new instance of this class.
     */

    public AccessLogEntry() {
    }

    /**
     * Delegates to readFields so a subclass can extend what is read by overriding it.
     */
    public AccessLogEntry(Parcel in) {
        readFields(in);
    }

    protected void readFields(Parcel in) {
        // Must read in the same order writeFields writes: the shared fields, userId and timestamp,
        // then the three flags, each stored as an int with 1 meaning true.
        readEntryFields(in);
        this.userId = in.readString();
        this.timestamp = in.readString();
        this.explicitContent = in.readInt() == 1;
        this.downloadable = in.readInt() == 1;
        this.favorite = in.readInt() == 1;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }

    protected void writeFields(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(userId);
        dest.writeString(timestamp);
        dest.writeInt(explicitContent ? 1 : 0);
        dest.writeInt(downloadable ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
    }

    /**
     * Android looks up this field by its name, CREATOR, when unparceling.
     */
    public static final Creator<AccessLogEntry> CREATOR = new Creator<AccessLogEntry>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the
         * given Parcel whose data had previously been written by {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public AccessLogEntry createFromParcel(Parcel source) {
            return new AccessLogEntry(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry initialized to null.
         */
        @Override
        public AccessLogEntry[] newArray(int size) {
            return new AccessLogEntry[size];
        }
    };

}
