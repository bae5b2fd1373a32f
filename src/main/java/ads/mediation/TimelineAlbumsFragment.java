/*
 * Lists the backend's "albums" collection a page at a time and shows the rows with
 * AlbumListAdapter. The ServiceQuery is made once and kept in dataProvider. A tap turns the row
 * into its album, skipping the list headers, and starts SimpleFragmentActivity with
 * AlbumDetailFragment as the fragment class and the album as "mAlbum".
 */
package ads.mediation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.album.AlbumEntry;

/**
 * The albums the backend holds (the Albums tab beside Timelines). With the argument "loadInFirst"
 * false the first load waits until the page is shown. A tap opens the album's tracks.
 */
public class TimelineAlbumsFragment extends PagedListFragment<AlbumEntry> {

    @Override
    protected ServiceQuery createDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<AlbumEntry>(AppComponents.getInstance().getApiClient(), "albums", AlbumEntry.class);
        }
        return dataProvider;
    }

    @Override
    protected boolean shouldDelayRefresh() {
        // This is true when there are no arguments or "loadInFirst" is missing or true; only an
        // explicit false gives false.
        return getArguments() == null || getArguments().getBoolean("loadInFirst", true);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // onEmptyRefresh is called every time the page comes into view, not only the first time.
        onEmptyRefresh();
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Albums);
    }

    @Override
    protected String getEntryType() {
        return "Album";
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new AlbumListAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so the header count is subtracted first. Anything that is
        // not an AlbumEntry opens nothing.
        Object item = getItemAt(position - listView.getHeaderViewsCount());
        if (item instanceof AlbumEntry) {
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", AlbumDetailFragment.class);
            intent.putExtra("mAlbum", (AlbumEntry) item);
            startActivity(intent);
        }
    }
}
