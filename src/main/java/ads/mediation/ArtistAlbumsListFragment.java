/*
 * The list version of the artist album screen, drawing rows with AlbumListAdapter. The
 * "artistEntry" argument chooses between searching that artist's albums and loading the device
 * country's top-100 chart. Each successful load goes to onItemsLoaded and then to updateHeader,
 * which shows a count header or hides it. loadPage fetches data itself and createDataProvider
 * returns null. Tapping a row maps the list position past the header and opens AlbumDetailFragment
 * for that album.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.itunes.ITunesService;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.itunes.task.ITunesTop100AlbumsTask;

public class ArtistAlbumsListFragment extends PagedListFragment<AlbumEntry> {

    /**
     * These are assigned in addSearchHeader and stay null until it runs. updateHeader and
     * onActivityCreated check them before use.
     */
    protected View albumHeaderView;
    protected TextView titleView;
    protected ImageView toggleImageView;

    /**
     * A null value means top-100 mode in loadPage and the generic albums title in getDefaultTitle.
     */
    protected ArtistEntry artistEntry;

    @Override
    protected boolean isCountHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean applyListPadding() {
        return false;
    }

    @Override
    protected int getHeaderLayout() {
        // The second-layout setting selects an empty header layout. Both layouts are expected to
        // have the title, play, shuffle and toggle ids looked up below.
        if (AppSettings.getInstance().isSecondLayout()) {
            return R.layout.album_header_item_empty;
        } else {
            return R.layout.album_header_item;
        }
    }

    @Override
    protected void addSearchHeader() {
        int resId = getHeaderLayout();
        // The header is inflated without a parent and added as non-selectable, so it adds one
        // position before the first album in onItemClick.
        albumHeaderView = inflater.inflate(resId, null, false);
        listView.addHeaderView(albumHeaderView, null, false);
        listView.setHeaderDividersEnabled(false);
        // The header stays hidden until updateHeader finds at least one album.
        albumHeaderView.setVisibility(View.GONE);

        titleView = (TextView) albumHeaderView.findViewById(R.id.ListItem_Title);
        ImageView playImageView = (ImageView) albumHeaderView.findViewById(R.id.ListItem_PlayImageView);
        playImageView.setVisibility(View.GONE);

        ImageView shuffleImageView = (ImageView) albumHeaderView.findViewById(R.id.ListItem_ShuffleImageView);
        shuffleImageView.setVisibility(View.GONE);
        toggleImageView = (ImageView) albumHeaderView.findViewById(R.id.ListItem_ToggleImageView);
        toggleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked();
            }
        });
    }

    @Override
    public String getEmptyMessage() {
        return getResources().getString(R.string.empty_my_albums);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null) {
            return adapter;
        }

        adapter = new AlbumListAdapter(activity);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null)  {
            // Read before the base setup, so artistEntry is set for getDefaultTitle and loadPage.
            artistEntry = getArguments().getParcelable("artistEntry");
        }

        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            if (toggleImageView != null) {
                // The list screen shows the grid icon on its toggle, which points to the other
                // view mode.
                DrawableHelper.setIcon(getActivity(), toggleImageView, R.drawable.ic_22_view_grid1);
            }

            updateHeader();
        }
    }

    @Override
    protected void loadPage(int pageNumber) {
        // pageNumber is ignored, and each call fetches the full list. loading blocks a second
        // request while one is running.
        if (!loading) {
            loading = true;

            if (artistEntry != null) {
                // The artist's title is used as the search term, and the results arrive as
                // AlbumEntry items.
                ITunesService.singleton.searchArtistsForName(artistEntry.title,
                        new ITunesServiceCallback<AlbumEntry>() {
                            @Override
                            public void loadedItems(List<AlbumEntry> items) {
                                onItemsLoaded(items);
                                updateHeader();
                                isLoaded = true;
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                onLoadFailed(e);
                            }
                        });
            } else {
                // With no artist, the device country chooses the regional top-100 chart.
                String country = DeviceCountry.getDeviceCountry(activity);
                final ITunesTop100AlbumsTask task = new ITunesTop100AlbumsTask(country, new ResultCallback<ITunesTop100AlbumsTask>() {
                    @Override
                    public void onResult(ITunesTop100AlbumsTask task) {
                        final List<AlbumEntry> result = task.getResult();

                        onItemsLoaded(result);
                        updateHeader();
                        isLoaded = true;
                    }
                });

                // The task runs through AsyncRunner with no parameters, and onResult receives the
                // finished task.
                AsyncRunner.execute(task, new Void[0]);
            }
        }
    }

    @Override
    protected ServiceQuery createDataProvider() {
        return null;
    }

    @Override
    protected String getDefaultTitle() {
        // The artist's title becomes the screen title when there is one. Otherwise the localized
        // albums label is used.
        if (artistEntry != null) {
            return artistEntry.title;
        } else {
            return getResources().getString(R.string.MainTabFragment_Albums);
        }
    }

    @Override
    protected String getEntryType() {
        return "Album";
    }

    protected void updateHeader() {
        // The isAdded guard keeps getResources from being called after detachment, since load
        // callbacks can arrive late. The count picks the plural form and fills it, so 1 gives the
        // singular text and 8 gives the plural text with 8.
        if (isAdded()) {
            if (albumHeaderView != null) {
                if (adapter != null) {
                    int count = adapter.getCount();
                    if (count > 0) {
                        albumHeaderView.setVisibility(View.VISIBLE);

                        titleView.setText(getResources().getQuantityString(R.plurals.AlbumFragment_TotalAlbum,
                                count, count));

                    } else {
                        albumHeaderView.setVisibility(View.GONE);
                    }
                } else {
                    albumHeaderView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A hook for the header toggle. It does nothing here, and ArtistAlbumsListTabFragment
     * overrides it.
     */
    protected void onToggleClicked() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view
        if (position > 0) {
            // List positions count the header, so position 3 maps to adapter item 2.
            int adapterPosition = position - 1;
            // Positions past the last album, such as a footer, are ignored.
            if (adapterPosition < adapter.getCount()) {
                final AlbumEntry album = (AlbumEntry) getItemAt(adapterPosition);
                final AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(album);
                openFragment(fragment);
            }
        }
    }
}
