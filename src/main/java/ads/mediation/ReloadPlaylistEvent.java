package ads.mediation;

/**
 * The local playlists have changed; their list reloads.
 */
public class ReloadPlaylistEvent {
}
