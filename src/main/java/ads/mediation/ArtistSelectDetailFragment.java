/*
 * Select-mode artist list with no follow button, where tapping an artist adds an
 * ArtistDetailFragment that carries this fragment's own arguments plus the chosen entry under
 * "artistEntry".
 */
package ads.mediation;

import android.os.Bundle;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.services.artist.ArtistEntry;

public class ArtistSelectDetailFragment extends ArtistListFragment {

    @Override
    public String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Select_Artists);
    }

    @Override
    protected boolean supportsAdapterListener() {
        return false;
    }

    @Override
    protected boolean isSelectMode() {
        return true;
    }

    @Override
    protected void openArtistDetail(ArtistEntry entry) {
        Bundle data = getArguments();
        data.putParcelable("artistEntry", entry);
        BaseFragment f = new ArtistDetailFragment();
        f.setArguments(data);
        addFragment(f, false);
    }
}
