package ads.mediation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * The songs of one album, with an optional header showing their count. A row's more button comes
 * to onSongClicked. With the "playAfterLoad" argument the songs start playing once loaded.
 */
public abstract class BaseAlbumSongsFragment extends BaseListFragment implements HeaderArrayAdapter.ItemClickListener {

    protected AlbumEntry album;
    /** The page the next load asks for. */
    protected int page = START_PAGE;

    private View countHeader;
    private boolean playAfterLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (isCountHeaderEnabled()) {
            countHeader = inflater.inflate(R.layout.album_header_item_empty, null, false);
            listView.addHeaderView(countHeader, null, false);
            countHeader.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        playAfterLoad = getArguments() != null && getArguments().getBoolean("playAfterLoad");
        super.onActivityCreated(savedInstanceState);
        if (adapter instanceof HeaderArrayAdapter) {
            ((HeaderArrayAdapter) adapter).itemClickListener = this;
        }
    }

    @Override
    public String getTitle() {
        return album != null ? album.title : super.getTitle();
    }

    @Override
    protected boolean isCountHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    protected void setEndOfList(boolean endOfList) {
        reachedEnd = endOfList;
    }

    @Override
    protected void reload() {
        pageNumber = START_PAGE;
        reloadTracks();
    }

    /** Loads the album's songs again from the first page. */
    protected void reloadTracks() {
        page = START_PAGE;
        setEndOfList(false);
        loadPage(page);
    }

    @Override
    protected void onItemsLoaded(final List items) {
        super.onItemsLoaded(items);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCountHeader();
                if (playAfterLoad && items != null) {
                    // The player takes songs only; an album's track list starts with the album.
                    List<SongEntry> songs = new ArrayList<SongEntry>();
                    for (Object item : items) {
                        if (item instanceof SongEntry) {
                            songs.add((SongEntry) item);
                        }
                    }
                    if (!songs.isEmpty()) {
                        playAfterLoad = false;
                        EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, songs, 0, true, getTitle()));
                    }
                }
            }
        });
    }

    private void updateCountHeader() {
        if (countHeader == null || adapter == null || !isAdded()) {
            return;
        }
        int count = adapter.getCount();
        countHeader.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        TextView title = (TextView) countHeader.findViewById(R.id.ListItem_Title);
        if (title != null && count > 0) {
            title.setText(getResources().getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs, count, count));
        }
    }

    @Override
    public void onItemMenuClick(Object item, int position) {
        if (item instanceof SongEntry) {
            onSongClicked((SongEntry) item);
        }
    }

    /** A song's more button was tapped. */
    public void onSongClicked(SongEntry song) {
    }
}
