/*
 * Gives its parent menu three entries, Video, Downloads and Playlists, each pairing a numeric id
 * and a label from string resources with a fragment class.
 */
package ads.mediation;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;

/**
 * Drawer menu of the YouTube downloader layout.
 */
public class YouTubeDlMenuFragment extends MenuFragment {

    @Override
    protected List<MenuListItem> createMenuItems() {
        // Builds a new list on each call; the ids 1 to 3 follow the order in which the entries are
        // added.
        List<MenuListItem> items = new ArrayList<MenuListItem>();
        items.add(new MenuListItem(1, getString(R.string.MainTabFragment_Video), ContentHostFragment.class));
        items.add(new MenuListItem(2, getString(R.string.MainTabFragment_Downloads), SongsRedirectFragment.class));
        items.add(new MenuListItem(3, getString(R.string.MainTabFragment_Playlists), PlaylistsFragment.class));
        return items;
    }
}
