package ads.mediation;

import android.os.Bundle;

/**
 * The albums tab of the offline main screen: shows the device's albums as a list first;
 * OfflineMainFragment.toggleAlbumListMode swaps it for the grid and back.
 */
public class AlbumsHostFragment extends TabContainerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (needsRootFragment()) {
            showFragment(AlbumsListFragment.class, getArguments(), false);
        }
    }
}
