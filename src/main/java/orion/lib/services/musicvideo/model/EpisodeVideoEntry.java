package orion.lib.services.musicvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a music video; the episodes stand in the order of the video's links.
 */
public class EpisodeVideoEntry extends MusicVideoEntry {

    public EpisodeVideoEntry() {
    }

    protected EpisodeVideoEntry(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EpisodeVideoEntry> CREATOR = new Parcelable.Creator<EpisodeVideoEntry>() {
        @Override
        public EpisodeVideoEntry createFromParcel(Parcel in) {
            return new EpisodeVideoEntry(in);
        }

        @Override
        public EpisodeVideoEntry[] newArray(int size) {
            return new EpisodeVideoEntry[size];
        }
    };
}
