package ads.mediation;

import android.os.Bundle;

/**
 * The video tab of the offline main screen: shows the device's videos as a list first; the
 * toggle of the list or grid asks OfflineMainFragment.toggleVideoListMode to swap them.
 */
public class LocalVideosHostFragment extends TabContainerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(MusicVideoListFragment.class, getArguments(), false);
        }
    }
}
