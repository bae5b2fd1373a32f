/*
 * Carries an album between Android components as a Parcel: writeToParcel writes the entry's shared
 * fields and then the album fields. The Parcel constructor, which CREATOR calls, reads them back
 * in the same order. Both sequences must stay in step, so a new field has to be written and read
 * at the same position on both sides.
 */
package orion.lib.services.album;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * An iTunes album; its title is the collection name.
 */
public class AlbumEntry extends BaseEntry implements Parcelable {

    public String artistName;
    public int trackCount;
    /**
     * artworkUrl is preferred; thumbnailUrl is the fallback.
     */
    public String artworkUrl;
    public String thumbnailUrl;
    public String link;

    public AlbumEntry() {
    }

    @Override
    public String getTypeName() {
        return "Album";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(artistName);
        dest.writeInt(trackCount);
        dest.writeString(artworkUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(link);
    }

    protected AlbumEntry(Parcel in) {
        readEntryFields(in);
        artistName = in.readString();
        trackCount = in.readInt();
        artworkUrl = in.readString();
        thumbnailUrl = in.readString();
        link = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild an AlbumEntry from a Parcel; newArray
     * returns an array of the given size holding only nulls.
     */
    public static final Parcelable.Creator<AlbumEntry> CREATOR = new Parcelable.Creator<AlbumEntry>() {
        @Override
        public AlbumEntry createFromParcel(Parcel in) {
            return new AlbumEntry(in);
        }

        @Override
        public AlbumEntry[] newArray(int size) {
            return new AlbumEntry[size];
        }
    };
}
