package orion.lib.musicplayercore;

/**
 * Told when the player's state changes.
 */
public interface PlayerListener {
	void onPlayerUpdate();
}
