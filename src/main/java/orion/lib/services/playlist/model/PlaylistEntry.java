package orion.lib.services.playlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * A playlist: a local one of LibraryDatabase (localId, numberOfItems, thumbnailPath) or one of the
 * backend (id, itemCount, type "Song" or "MusicVideo" for the items it holds).
 */
public class PlaylistEntry extends BaseEntry implements Parcelable {

    public long localId;
    public int numberOfItems;
    public int itemCount;
    /**
     * thumbnailUrl is drawn as it is, thumbnailPath (a local image) as a circle.
     */
    public String thumbnailUrl;
    public String thumbnailPath;

    public PlaylistEntry() {
    }

    @Override
    public String getTypeName() {
        return "Playlist";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeLong(localId);
        dest.writeInt(numberOfItems);
        dest.writeInt(itemCount);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailPath);
    }

    protected PlaylistEntry(Parcel in) {
        readEntryFields(in);
        localId = in.readLong();
        numberOfItems = in.readInt();
        itemCount = in.readInt();
        thumbnailUrl = in.readString();
        thumbnailPath = in.readString();
    }

    public static final Parcelable.Creator<PlaylistEntry> CREATOR = new Parcelable.Creator<PlaylistEntry>() {
        @Override
        public PlaylistEntry createFromParcel(Parcel in) {
            return new PlaylistEntry(in);
        }

        @Override
        public PlaylistEntry[] newArray(int size) {
            return new PlaylistEntry[size];
        }
    };
}
