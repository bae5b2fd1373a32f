package ads.mediation;

/**
 * A download has been queued; lists that mark downloads refresh.
 */
public class DownloadQueuedEvent {
}
