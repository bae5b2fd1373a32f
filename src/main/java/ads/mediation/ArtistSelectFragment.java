/*
 * Select-mode artist list with no follow button, where tapping an artist opens the fragment that
 * SoundcloudFragment.newInstance builds for that entry.
 */
package ads.mediation;

import orion.app.R;
import orion.lib.services.artist.ArtistEntry;

public class ArtistSelectFragment extends ArtistListFragment {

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
        openFragment(SoundcloudFragment.newInstance(entry));
    }
}
