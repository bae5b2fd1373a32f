package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.song.model.SongEntry;

/**
 * A list of songs read in one go (the device's, or the backend song of a "songId" argument): a
 * tap plays the list from the tapped song, and the rows' more buttons come to onItemMenuClick.
 * Subclasses may put a header above the list and load another selection. Registered on the EventBus while it exists, so subclasses' @Subscribe
 * methods get their events.
 */
public class SongsFragment extends BaseListFragment implements HeaderArrayAdapter.ItemClickListener {

    protected MediaLoadListener<SongEntry> songsCallback = new MediaLoadListener<SongEntry>() {
        @Override
        public void onSuccess(List<SongEntry> items) {
            onItemsLoaded(items);
            // The whole list comes in one call.
            reachedEnd = true;
            isLoaded = true;
        }

        @Override
        public void onError(Exception e) {
            onLoadError(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The header needs the inflater, which the base keeps only once its view exists.
        if (hasListHeader()) {
            setupHeaderView();
        }
        return root;
    }

    protected boolean hasListHeader() {
        return false;
    }

    protected int getHeaderLayoutId() {
        return R.layout.album_header_item;
    }

    /** Adds the list header; called when hasListHeader() is true. */
    protected void setupHeaderView() {
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            SongAdapter songAdapter = new SongAdapter(activity);
            songAdapter.itemClickListener = this;
            adapter = songAdapter;
        }
        return adapter;
    }

    @Override
    protected void loadPage(int page) {
        loadData(page);
    }

    /** Loads the songs; all of them come in one call. */
    protected void loadData(int page) {
        if (loading) {
            return;
        }
        loading = true;
        // A "songId" argument (a pushed song) names a song of the backend; else the device's songs.
        String songId = getArguments() != null ? getArguments().getString("songId") : null;
        if (!TextUtils.isEmpty(songId)) {
            new ServiceQuery<SongEntry>(AppComponents.getInstance().getApiClient(), "songs", SongEntry.class)
                    .load(0, 1, (List<String>) null, JsonHelper.create(songId, "id"), new ListCallback<SongEntry>() {
                        @Override
                        public void onLoaded(List<SongEntry> items) {
                            songsCallback.onSuccess(items);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            onLoadError(error);
                        }
                    });
        } else {
            SongLoader.load(activity, MediaType.Song, 0, 0, songsCallback);
        }
    }

    protected void setItems(List items) {
        onItemsLoaded(items);
    }

    /** A load error ends the load like a failed page, so progress stops and the empty view shows. */
    @Override
    protected void onLoadError(Throwable x) {
        super.onLoadError(x);
        onError(x);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        List<SongEntry> songs = ((BaseSongAdapter) adapter).getAllItems();
        if (index >= 0 && !CollectionUtils.isEmpty(songs)) {
            EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, songs, index, false, getSourceName()));
        }
    }

    /** The name the player shows as the source of the songs. */
    protected String getSourceName() {
        String title = getTitle();
        return title != null ? title : getString(R.string.MainTabFragment_Songs);
    }

    protected void refreshList() {
        refreshAdapter();
    }
}
