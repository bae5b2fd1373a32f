package orion.lib.services.musicvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import ads.mediation.BaseEntry;
import ads.mediation.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A music video: a backend video (by url, its links, or a detail to load by refId), a YouTube
 * video (youtubeId), a chart entry to look up on YouTube by title, or a video file on the device
 * (localId, localPath). duration is in whole seconds.
 */
public class MusicVideoEntry extends MediaItem implements Parcelable {

    public String subtitle;
    public int duration;
    public String durationText;
    public String thumbnailUrl;
    public String smallThumbnailUrl;
    public String link;

    public String youtubeId;
    public boolean isYoutube;
    /**
     * Set when a detail must be loaded (by refId) to get the links.
     */
    public String detailKey;
    public String refId;
    /**
     * "live" for a live stream.
     */
    public String status;
    /**
     * Lyrics as plain text or with [mm:ss.xx] line times, shown by the players.
     */
    public String lyric;
    /**
     * Alternative sources; each link's url is playable.
     */
    public List<BaseEntry> links;
    public List<EpisodeVideoEntry> episodes;
    /**
     * The videos to play instead of this one alone.
     */
    public List<MusicVideoEntry> playlist;

    public long localId;
    public String localPath;
    public boolean downloadRequested;

    public MusicVideoEntry() {
    }

    public String getVideoUrl() {
        return url;
    }

    @Override
    public String getTypeName() {
        return "MusicVideo";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(subtitle);
        dest.writeInt(duration);
        dest.writeString(durationText);
        dest.writeString(thumbnailUrl);
        dest.writeString(smallThumbnailUrl);
        dest.writeString(lyric);
        dest.writeString(link);
        dest.writeString(youtubeId);
        dest.writeInt(isYoutube ? 1 : 0);
        dest.writeString(detailKey);
        dest.writeString(refId);
        dest.writeString(status);
        dest.writeLong(localId);
        dest.writeString(localPath);
        dest.writeInt(downloadRequested ? 1 : 0);
        // A link travels as its id, title and url; -1 stands for no list.
        dest.writeInt(links != null ? links.size() : -1);
        if (links != null) {
            for (BaseEntry item : links) {
                dest.writeString(item.id);
                dest.writeString(item.title);
                dest.writeString(item.url);
            }
        }
        dest.writeInt(episodes != null ? 1 : 0);
        if (episodes != null) {
            dest.writeTypedList(episodes);
        }
        dest.writeInt(playlist != null ? 1 : 0);
        if (playlist != null) {
            dest.writeTypedList(playlist);
        }
    }

    protected MusicVideoEntry(Parcel in) {
        readEntryFields(in);
        subtitle = in.readString();
        duration = in.readInt();
        durationText = in.readString();
        thumbnailUrl = in.readString();
        smallThumbnailUrl = in.readString();
        lyric = in.readString();
        link = in.readString();
        youtubeId = in.readString();
        isYoutube = in.readInt() == 1;
        detailKey = in.readString();
        refId = in.readString();
        status = in.readString();
        localId = in.readLong();
        localPath = in.readString();
        downloadRequested = in.readInt() == 1;
        int count = in.readInt();
        if (count >= 0) {
            links = new ArrayList<BaseEntry>();
            for (int i = 0; i < count; i++) {
                BaseEntry item = new BaseEntry();
                item.id = in.readString();
                item.title = in.readString();
                item.url = in.readString();
                links.add(item);
            }
        }
        if (in.readInt() == 1) {
            episodes = in.createTypedArrayList(EpisodeVideoEntry.CREATOR);
        }
        if (in.readInt() == 1) {
            playlist = in.createTypedArrayList(MusicVideoEntry.CREATOR);
        }
    }

    public static final Parcelable.Creator<MusicVideoEntry> CREATOR = new Parcelable.Creator<MusicVideoEntry>() {
        @Override
        public MusicVideoEntry createFromParcel(Parcel in) {
            return new MusicVideoEntry(in);
        }

        @Override
        public MusicVideoEntry[] newArray(int size) {
            return new MusicVideoEntry[size];
        }
    };
}
