package orion.lib.services.song.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ads.mediation.AppSettings;
import ads.mediation.MediaItem;

/**
 * A song: an iTunes track, a SoundCloud track, a song of the device or of a local playlist.
 * duration is in whole seconds.
 */
public class SongEntry extends MediaItem implements Parcelable {

    public String artist;
    public String albumName;
    public String collectionId;
    public int trackNumber;
    public int duration;

    /**
     * artworkUrl is drawn as a circle, coverArtUrl (the album cover) as it is.
     */
    public String artworkUrl;
    public String coverArtUrl;
    public String thumbnail;
    public String thumbnailOgUrl;

    /**
     * SoundCloud tracks are playable; soundCloudId is their track id.
     */
    public boolean playable;
    public String streamUrl;
    public String downloadUrl;
    public String link;
    /**
     * Lyrics as plain text or with [mm:ss.xx] line times, shown by the players.
     */
    public String lyric;

    public String filePath;
    public String youtubeId;
    public String soundCloudId;

    /**
     * Local playlist rows: the item row id, its order and its playlist.
     */
    public Long localId;
    public Long orderIndex;
    public Long playlistId;
    /**
     * MediaStore ids of a device song.
     */
    public Long msAlbumId;
    public Long msArtistId;
    public Long msSongId;

    public SongEntry() {
    }

    /**
     * The SoundCloud track URL of a SoundCloud song, which SoundcloudResolveTask turns into a
     * stream URL; null for other songs.
     */
    public String getPermalink() {
        if (TextUtils.isEmpty(soundCloudId)) {
            return null;
        }
        return AppSettings.getInstance().getSoundCloudApiUrl() + "/tracks/" + soundCloudId;
    }

    @Override
    public String getTypeName() {
        return "Song";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntryFields(dest);
        dest.writeString(artist);
        dest.writeString(albumName);
        dest.writeString(collectionId);
        dest.writeInt(trackNumber);
        dest.writeInt(duration);
        dest.writeString(artworkUrl);
        dest.writeString(coverArtUrl);
        dest.writeString(thumbnail);
        dest.writeString(thumbnailOgUrl);
        dest.writeInt(playable ? 1 : 0);
        dest.writeString(streamUrl);
        dest.writeString(downloadUrl);
        dest.writeString(link);
        dest.writeString(lyric);
        dest.writeString(filePath);
        dest.writeString(youtubeId);
        dest.writeString(soundCloudId);
        dest.writeValue(localId);
        dest.writeValue(orderIndex);
        dest.writeValue(playlistId);
        dest.writeValue(msAlbumId);
        dest.writeValue(msArtistId);
        dest.writeValue(msSongId);
    }

    protected SongEntry(Parcel in) {
        readEntryFields(in);
        artist = in.readString();
        albumName = in.readString();
        collectionId = in.readString();
        trackNumber = in.readInt();
        duration = in.readInt();
        artworkUrl = in.readString();
        coverArtUrl = in.readString();
        thumbnail = in.readString();
        thumbnailOgUrl = in.readString();
        playable = in.readInt() == 1;
        streamUrl = in.readString();
        downloadUrl = in.readString();
        link = in.readString();
        lyric = in.readString();
        filePath = in.readString();
        youtubeId = in.readString();
        soundCloudId = in.readString();
        ClassLoader loader = Long.class.getClassLoader();
        localId = (Long) in.readValue(loader);
        orderIndex = (Long) in.readValue(loader);
        playlistId = (Long) in.readValue(loader);
        msAlbumId = (Long) in.readValue(loader);
        msArtistId = (Long) in.readValue(loader);
        msSongId = (Long) in.readValue(loader);
    }

    public static final Parcelable.Creator<SongEntry> CREATOR = new Parcelable.Creator<SongEntry>() {
        @Override
        public SongEntry createFromParcel(Parcel in) {
            return new SongEntry(in);
        }

        @Override
        public SongEntry[] newArray(int size) {
            return new SongEntry[size];
        }
    };
}
