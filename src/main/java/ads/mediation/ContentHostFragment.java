package ads.mediation;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;

/**
 * The video tab's host. Its root is TopVideosListFragment; OnlineMainFragment.toggleVideoFilter
 * swaps it for TopVideosFragment and back.
 */
public class ContentHostFragment extends BackHandlingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(TopVideosListFragment.class, getArguments(), false);
        }
    }

}
