package orion.lib.musicplayercore;

/**
 * Asked to start playback when the player screen is opened with the "StartService" extra.
 */
public interface PlayerStartListener {
	void onStartRequested();
}
