/*
 * Hosts the genre list. When the host still needs a root fragment, it shows GenresFragment with
 * the host's own arguments.
 */
package ads.mediation;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;

public class GenresHostFragment extends BackHandlingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(GenresFragment.class, getArguments(), false);
        }
    }

}
