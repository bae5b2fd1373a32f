/*
 * Gives the grid screen's header toggle its action. It passes artistEntry to the
 * OnlineMainFragment that contains this fragment, either directly or through a host one level
 * between them.
 */
package ads.mediation;

import android.support.v4.app.Fragment;

import orion.app.ui.common.BackHandlingFragment;
import orion.app.ui.main.OnlineMainFragment;

public class ArtistAlbumsTabFragment extends ArtistAlbumsFragment {

    @Override
    protected void onToggleClicked() {
        Fragment presentingFragment = getParentFragment();
        if (presentingFragment != null) {
            // ArtistAlbumsHostFragment extends BackHandlingFragment, so a host matches either
            // check. Only an OnlineMainFragment grandparent receives selectArtist, and otherwise
            // the tap has no effect.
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
