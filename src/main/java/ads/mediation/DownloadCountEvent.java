package ads.mediation;

/**
 * The number of downloads not finished yet.
 */
public class DownloadCountEvent {

    public final int count;

    public DownloadCountEvent(int count) {
        this.count = count;
    }
}
