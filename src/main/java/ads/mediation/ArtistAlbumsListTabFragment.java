/*
 * Gives the list screen's header toggle its action. It hands the current artist to the enclosing
 * OnlineMainFragment through selectArtist, looking one level up or, through a host fragment, two
 * levels up.
 */
package ads.mediation;

import android.support.v4.app.Fragment;

import orion.app.ui.common.BackHandlingFragment;
import orion.app.ui.main.OnlineMainFragment;

public class ArtistAlbumsListTabFragment extends ArtistAlbumsListFragment {

    @Override
    protected void onToggleClicked() {
        Fragment presentingFragment = getParentFragment();
        if (presentingFragment != null) {
            // ArtistAlbumsHostFragment is itself a BackHandlingFragment, so either test matches a
            // host. When the grandparent is not an OnlineMainFragment, the tap does nothing.
            if (presentingFragment instanceof ArtistAlbumsHostFragment
                    || presentingFragment instanceof BackHandlingFragment) {
                presentingFragment = presentingFragment.getParentFragment();
                if (presentingFragment instanceof OnlineMainFragment) {
                    ((OnlineMainFragment) presentingFragment).selectArtist(artistEntry);
                }
            } else if (presentingFragment instanceof OnlineMainFragment) {
                ((OnlineMainFragment) presentingFragment).selectArtist(artistEntry);
            }
        }
    }

}
