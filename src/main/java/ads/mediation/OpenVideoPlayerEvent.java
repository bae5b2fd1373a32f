package ads.mediation;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Asks the main screen to play a list of videos in the video panel, starting at startIndex.
 */
public class OpenVideoPlayerEvent {

    public final Context context;
    public final List<MusicVideoEntry> videos;
    public final int startIndex;
    public final boolean autoPlay;

    /**
     * The video plays as a live stream.
     */
    public boolean live;

    /**
     * The link (episode) of the start video to play; -1 for its default link.
     */
    public int position = -1;

    /**
     * The start video: its id, its URL, and whether it is a file on the device.
     */
    public String videoId;
    public String url;
    public boolean local;

    /**
     * Where to seek once playing, in milliseconds; -1 for no seek.
     */
    public int seekPosition = -1;

    public OpenVideoPlayerEvent(Context context, List<MusicVideoEntry> videos, int startIndex, boolean autoPlay) {
        this.context = context;
        this.videos = videos;
        this.startIndex = startIndex;
        this.autoPlay = autoPlay;
        if (videos != null && startIndex >= 0 && startIndex < videos.size()) {
            MusicVideoEntry entry = videos.get(startIndex);
            videoId = entry.id;
            url = entry.getVideoUrl();
            local = !TextUtils.isEmpty(entry.localPath);
        }
    }
}
