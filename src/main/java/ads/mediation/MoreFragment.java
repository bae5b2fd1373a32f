/*
 * Builds the five rows of the More tab in display order, ids 1 to 5, each pairing a localized
 * title with the fragment class that a tap opens.
 */
package ads.mediation;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.photo.PhotoAlbumFragment;

/**
 * The More tab of MainTabFragment: the backend's other lists, each opened as its own screen.
 */
public class MoreFragment extends MenuFragment {

    @Override
    protected List<MenuListItem> createMenuItems() {
        // getString needs the fragment to be attached to a context, so this list can only be built
        // once it is attached.
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new MenuListItem(1, getString(R.string.MainTabFragment_Playlists), PlaylistFragment.class));
        items.add(new MenuListItem(2, getString(R.string.MainTabFragment_Event), ArtistEventListFragment.class));
        items.add(new MenuListItem(3, getString(R.string.Photos), PhotoAlbumFragment.class));
        items.add(new MenuListItem(4, getString(R.string.share), SharePushFragment.class));
        items.add(new MenuListItem(5, getString(R.string.MainTabFragment_Downloads), SongsRedirectFragment.class));
        return items;
    }
}
