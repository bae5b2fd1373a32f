/*
 * Shows one artist, read from the "artistEntry" parcelable argument, as three tabs: albums, events
 * and timeline. createAdapter builds the adapter once and gives each tab its own copy of this
 * fragment's arguments, with "toObjectId" and "title" set from the artist. Tab titles come from
 * TAB_TITLES by position.
 */
package ads.mediation;

import android.os.Bundle;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.core.TabbedFragment;
import orion.lib.services.artist.ArtistEntry;

/**
 * One artist of the "artistEntry" argument in tabs: its albums, its events and its timeline.
 */
public class ArtistDetailFragment extends TabbedFragment {

    /**
     * Indexed by page position, so its order must match the keys 0, 1 and 2 put into
     * pageAdapter.pages.
     */
    private static final int[] TAB_TITLES = {R.string.MainTabFragment_Albums, R.string.MainTabFragment_Event, R.string.MainTabFragment_Timelines};

    private PageAdapter pageAdapter;

    @Override
    public String getTitle() {
        ArtistEntry artist = getArtist();
        // Without the artist argument, the title falls back to the generic artists string.
        return artist != null ? artist.title : getString(R.string.MainTabFragment_Artists);
    }

    private ArtistEntry getArtist() {
        return getArguments() != null ? (ArtistEntry) getArguments().getParcelable("artistEntry") : null;
    }

    @Override
    public PageAdapter createAdapter() {
        // Built on the first call; later calls return the same adapter and the same tabs.
        if (pageAdapter == null) {
            ArtistEntry artist = getArtist();
            // Copied so that adding the artist keys leaves this fragment's own arguments
            // unchanged.
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            if (artist != null) {
                args.putString("toObjectId", artist.id);
                args.putString("title", artist.title);
            }
            pageAdapter = new PageAdapter(getChildFragmentManager()) {
                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(TAB_TITLES[position]);
                }
            };
            pageAdapter.pages.put(0, withArguments(new ArtistAlbumsFragment(), args));
            pageAdapter.pages.put(1, withArguments(new ArtistEventListFragment(), args));
            pageAdapter.pages.put(2, withArguments(new ArtistTimelineFragment(), args));
        }
        return pageAdapter;
    }

    private static BaseFragment withArguments(BaseFragment fragment, Bundle args) {
        fragment.setArguments(new Bundle(args));
        return fragment;
    }
}
