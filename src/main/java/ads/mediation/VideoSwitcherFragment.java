package ads.mediation;

import android.os.Bundle;

import orion.app.ui.common.BackHandlingFragment;
import orion.lib.core.BaseFragment;

/**
 * Hosts the device's videos as a list or as a grid; the toggle of the hosted page switches
 * between the two.
 */
public class VideoSwitcherFragment extends BackHandlingFragment {
    private boolean gridMode = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(MusicVideoListFragment.class, getArguments(), false);
        }
    }

    public void toggleViewMode() {
        gridMode = !gridMode;

        BaseFragment current = getCurrentChild();
        if (current != null) {
            removePage(current);
        }
        showPage(gridMode ? MusicVideoFragment.class : MusicVideoListFragment.class);
    }
}
