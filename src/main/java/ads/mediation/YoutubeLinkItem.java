package ads.mediation;

/**
 * A YouTube video as the search, chart, playlist and details calls of YoutubeService list it.
 * duration is in whole seconds.
 */
public class YoutubeLinkItem {

    public String videoId;
    public String title;
    public String thumbnailUrl;
    public String channelTitle;
    public int duration;
}
