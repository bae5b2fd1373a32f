package ads.mediation;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;

public class ArtistHostFragment extends BackHandlingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only adds the artist list when needsRootFragment reports it is needed.
        if (needsRootFragment()) {
            showFragment(ArtistListFragment.class, getArguments(), false);
        }
    }
}
