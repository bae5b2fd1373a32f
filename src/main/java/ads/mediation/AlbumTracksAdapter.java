package ads.mediation;

import android.content.Context;

/**
 * Song adapter for album track lists, with dividers turned off.
 */
public class AlbumTracksAdapter extends BaseSongAdapter {

    public AlbumTracksAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isDividerEnabled() {
        return false;
    }
}
