package ads.mediation;

/**
 * The server playlists or their items have changed; their lists reload.
 */
public class PlaylistChangedEvent {
}
