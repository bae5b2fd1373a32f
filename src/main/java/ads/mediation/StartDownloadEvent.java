package ads.mediation;

import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * A video's download URL is known (or could not be found, then errorMessage says why): the
 * downloads screen saves the download and starts it.
 */
public class StartDownloadEvent {

    public MusicVideoEntry musicVideo;
    public String url;
    public String errorMessage;

    public StartDownloadEvent(MusicVideoEntry musicVideo, String url) {
        this.musicVideo = musicVideo;
        this.url = url;
    }
}
