/*
 * Variant of MusicVideoListAdapter that reports no footer row; MusicVideoListFragment uses it as
 * its list adapter.
 */
package ads.mediation;

import android.content.Context;

public class FooterlessMusicVideoListAdapter extends MusicVideoListAdapter {

    public FooterlessMusicVideoListAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }
}
