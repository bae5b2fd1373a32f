package orion.app.ui.appbongda;

import ads.mediation.SongListFragment;

/**
 * The "now playing" queue screen opened from the music player: the play queue on a page of its
 * own.
 */
public class PlaylistFragment extends SongListFragment {
}
