package ads.mediation;

import android.content.Context;

/**
 * List adapter variant that never shows a footer row.
 */
public class MusicVideoListAdapter3 extends MusicVideoListAdapter {

    public MusicVideoListAdapter3(Context context) {
        super(context);
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }
}
