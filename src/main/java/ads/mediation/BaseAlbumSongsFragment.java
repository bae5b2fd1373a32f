package ads.mediation;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import orion.app.ui.common.BaseListFragment;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.album.AlbumEntry;
import orion.lib.services.song.model.SongEntry;

/**
 * The songs of one album. A row's more button comes
 * to onSongClicked. With the "playAfterLoad" argument the songs start playing once loaded.
 */
public abstract class BaseAlbumSongsFragment extends BaseListFragment implements HeaderArrayAdapter.ItemClickListener {

    protected AlbumEntry album;
    /** The page the next load asks for. */
    protected int page = START_PAGE;

    private boolean playAfterLoad;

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
