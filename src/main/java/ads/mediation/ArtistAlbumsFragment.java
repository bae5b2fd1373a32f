/*
 * Lists albums in an AlbumGridAdapter below a count header. With an "artistEntry" argument, it
 * asks ITunesService for that artist's albums by name. Without one, it runs ITunesTop100AlbumsTask
 * for the device's country. Each successful load goes to onItemsLoaded and then updateHeader,
 * which shows the header with a pluralised album count or hides it. The header's toggle button
 * calls onToggleClicked, which does nothing here and is overridden in ArtistAlbumsTabFragment.
 * Tapping an album opens AlbumDetailFragment.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.artist.ArtistEntry;
import orion.lib.services.itunes.ITunesService;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.itunes.task.ITunesTop100AlbumsTask;

public class ArtistAlbumsFragment extends BaseHeaderListFragment {

    /**
     * These three are assigned in setupHeader and stay null until it runs, which is why
     * onActivityCreated and updateHeader check them.
     */
    protected View headerView;
    protected TextView titleView;
    protected ImageView toggleImageView;

    /**
     * A null value selects top-100 mode in loadPage and the default title in getTitle.
     */
    protected ArtistEntry artistEntry;

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected int getHeaderLayout() {
        // The second-layout setting swaps in an empty header layout. The code after it still looks
        // up the title, play, shuffle and toggle views by id, so both layouts must contain them.
        if (AppSettings.getInstance().isSecondLayout()) {
            return R.layout.album_header_item_empty;
        } else {
            return R.layout.album_header_item;
        }
    }

    @Override
    public String getTitle() {
        if (artistEntry != null) {
            return artistEntry.title;
        } else {
            return super.getTitle();
        }
    }

    @Override
    protected void setupHeader() {
        int resId = getHeaderLayout();
        // The header is inflated without a parent. It is added as non-selectable, so taps on it
        // are not delivered as list item clicks.
        headerView = inflater.inflate(resId, null, false);
        listView.addHeaderView(headerView, null, false);
        // The header stays hidden until updateHeader finds at least one album.
        headerView.setVisibility(View.GONE);

        titleView = (TextView) headerView.findViewById(R.id.ListItem_Title);
        ImageView playImageView = (ImageView) headerView.findViewById(R.id.ListItem_PlayImageView);
        // Play and shuffle are hidden, leaving the toggle as the header's only active control.
        playImageView.setVisibility(View.GONE);

        ImageView shuffleImageView = (ImageView) headerView.findViewById(R.id.ListItem_ShuffleImageView);
        shuffleImageView.setVisibility(View.GONE);
        toggleImageView = (ImageView) headerView.findViewById(R.id.ListItem_ToggleImageView);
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
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Albums);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null) {
            return adapter;
        }

        adapter = new AlbumGridAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The argument is read before the base setup, so artistEntry is already set for getTitle
        // and loadPage.
        if (getArguments() != null)  {
            artistEntry = getArguments().getParcelable("artistEntry");
        }

        super.onActivityCreated(savedInstanceState);

        // The toggle icon and header are updated only while the fragment has an activity. The grid
        // screen shows the master-list icon on its toggle.
        if (getActivity() != null) {
            if (toggleImageView != null) {
                DrawableHelper.setIcon(getActivity(), toggleImageView, R.drawable.ic_22_view_master1);
            }

            updateHeader();
        }
    }

    @Override
    protected void loadPage(int offset) {
        // loading blocks overlapping requests. offset is ignored, and each call fetches the
        // whole list.
        if (!loading) {
            loading = true;

            if (artistEntry != null) {
                // The artist's title is the search term, and the results arrive as AlbumEntry
                // items.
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
                // The device country chooses which regional top-100 chart the task fetches.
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

                // The task runs through AsyncRunner with no parameters, and its result comes back
                // through onResult.
                AsyncRunner.execute(task, new Void[0]);
            }
        }
    }

    protected void updateHeader() {
        // getResources needs an attached fragment, and load callbacks can arrive after the
        // fragment is detached, so the update is skipped then. The count chooses the plural form
        // and is also the format argument, so 1 gives the singular text and 25 gives the plural
        // text with 25.
        if (isAdded()) {
            if (headerView != null) {
                if (adapter != null) {
                    int count = adapter.getCount();
                    if (count > 0) {
                        headerView.setVisibility(View.VISIBLE);

                        titleView.setText(getResources().getQuantityString(R.plurals.AlbumFragment_TotalAlbum,
                                count, count));

                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A hook for the header toggle. It does nothing here, and subclasses override it.
     */
    protected void onToggleClicked() {

    }

    @Override
    protected void onAlbumClicked(AlbumEntry album) {
        final AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(album);
        openFragment(fragment);
    }
}
