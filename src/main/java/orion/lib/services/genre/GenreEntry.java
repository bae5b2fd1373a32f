package orion.lib.services.genre;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;

import java.util.List;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * A genre: a SoundCloud genre of the bundled list (name, id), a genre of the device, or a genre of
 * the football section (title, id), which is shown as a banner row when isBanner is set.
 */
public class GenreEntry extends BaseEntry implements Parcelable {

    public boolean isBanner;
    /**
     * A football genre's videos as the backend embeds them in the genre row (banner pager, grid row).
     */
    public List<MusicVideoEntry> videos;

    public GenreEntry() {
    }

    @Override
    public String getTypeName() {
        return "Genre";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeInt(isBanner ? 1 : 0);
    }

    protected GenreEntry(Parcel in) {
        readEntryFields(in);
        isBanner = in.readInt() == 1;
    }

    public static final Parcelable.Creator<GenreEntry> CREATOR = new Parcelable.Creator<GenreEntry>() {
        @Override
        public GenreEntry createFromParcel(Parcel in) {
            return new GenreEntry(in);
        }

        @Override
        public GenreEntry[] newArray(int size) {
            return new GenreEntry[size];
        }
    };
}
