/*
 * Hosts the artist album list. When the host still needs a root fragment, it shows
 * ArtistAlbumsListTabFragment with the host's own arguments, so an "artistEntry" passed to the
 * host reaches the list.
 */
package ads.mediation;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;

public class ArtistAlbumsHostFragment extends BackHandlingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(ArtistAlbumsListTabFragment.class, getArguments(), false);
        }
    }

}
