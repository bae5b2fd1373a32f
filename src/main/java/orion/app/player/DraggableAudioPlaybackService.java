/*
 * On each track change, copies the service's current track into the shared PlayerManager, notifies
 * its listeners, then refreshes the music panel's queue.
 */
package orion.app.player;

import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.PlayerManager;

public class DraggableAudioPlaybackService extends AudioPlaybackService {

    @Override
    protected void onTrackChanged() {
        PlayerManager.getInstance().currentTrack = getCurrentTrack();
        PlayerManager.getInstance().notifyTrackChanged();
        DraggablePanelManager.getInstance().updateMusicFragment();
    }
}
