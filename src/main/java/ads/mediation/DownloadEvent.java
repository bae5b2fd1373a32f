package ads.mediation;

import orion.lib.services.musicvideo.model.MusicVideoEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * Asks for a song or a video to be downloaded; format is the picked quality of a video, if any.
 */
public class DownloadEvent {

    public SongEntry song;
    public MusicVideoEntry video;
    public YoutubeFormat format;

    public DownloadEvent(SongEntry song) {
        this.song = song;
    }

    public DownloadEvent(MusicVideoEntry video) {
        this.video = video;
    }
}
