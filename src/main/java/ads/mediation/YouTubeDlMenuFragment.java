package ads.mediation;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;

/**
 * Drawer menu of the YouTube downloader layout.
 */
public class YouTubeDlMenuFragment extends MenuFragment {

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(new MenuItem2(1, getString(R.string.MainTabFragment_Video), ContentHostFragment.class));
        items.add(new MenuItem2(2, getString(R.string.MainTabFragment_Downloads), SongsRedirectFragment.class));
        items.add(new MenuItem2(3, getString(R.string.MainTabFragment_Playlists), PlaylistsFragment.class));
        return items;
    }
}
