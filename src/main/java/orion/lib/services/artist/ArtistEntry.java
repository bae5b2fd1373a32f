/*
 * Sends an artist through a Parcel: the shared entry fields go first, then albumCount, songCount
 * and isDefaultArtist, and the Parcel constructor reads them back in that order for CREATOR. A
 * change in order or type shifts every later read.
 */
package orion.lib.services.artist;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

/**
 * An artist of the backend; title is the artist's name, which also looks up the artist's albums
 * on iTunes.
 */
public class ArtistEntry extends BaseEntry implements Parcelable {

    public int albumCount;
    public int songCount;
    public boolean isDefaultArtist;

    public ArtistEntry() {
    }

    @Override
    public String getTypeName() {
        return "Artist";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeInt(albumCount);
        dest.writeInt(songCount);
        // The flag travels as an int, 1 for true and 0 for false; on reading, only 1 gives true,
        // so any other value comes back false.
        dest.writeInt(isDefaultArtist ? 1 : 0);
    }

    protected ArtistEntry(Parcel in) {
        readEntryFields(in);
        albumCount = in.readInt();
        songCount = in.readInt();
        isDefaultArtist = in.readInt() == 1;
    }

    public static final Parcelable.Creator<ArtistEntry> CREATOR = new Parcelable.Creator<ArtistEntry>() {
        @Override
        public ArtistEntry createFromParcel(Parcel in) {
            return new ArtistEntry(in);
        }

        @Override
        public ArtistEntry[] newArray(int size) {
            return new ArtistEntry[size];
        }
    };
}
