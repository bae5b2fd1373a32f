package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Makes a MusicVideoEntry of each entry of a chart feed. The entry has no video of its own: it is
 * a YouTube video found by its title ("name - artist"), to play and to download.
 */
public class VideoFeedHandler extends FeedHandler {

    private final List<MusicVideoEntry> videos = new ArrayList<MusicVideoEntry>();

    @Override
    protected void onEntry(Map<String, String> values) {
        MusicVideoEntry video = new MusicVideoEntry();
        video.id = values.get("id");
        video.title = values.get("title") != null ? values.get("title") : values.get("name");
        video.name = values.get("name");
        video.subtitle = values.get("artist");
        video.thumbnailUrl = values.get("image");
        video.smallThumbnailUrl = values.get("smallImage");
        video.link = values.get("link");
        video.isYoutube = true;
        videos.add(video);
    }

    public List<MusicVideoEntry> getVideos() {
        return videos;
    }
}
