package ads.mediation;

/**
 * A download is starting. It is a {@link DownloadQueuedEvent}, so its subscribers hear it too.
 */
public class DownloadStartedEvent extends DownloadQueuedEvent {
}
