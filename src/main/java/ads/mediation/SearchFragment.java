package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.common.SearchListFragment;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.song.model.SongEntry;
import orion.lib.services.soundcloud.SoundcloudService;

/**
 * Song search. With the argument "online" it searches SoundCloud a page at a time, otherwise it
 * filters the device's songs by title. An empty search field lists every song of the source. A
 * tap plays the found songs from the tapped one.
 */
public class SearchFragment extends SearchListFragment implements HeaderArrayAdapter.ItemClickListener<SongEntry> {

    private boolean online;
    private String pendingQuery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            online = getArguments().getBoolean("online", false);
        }
        super.onActivityCreated(savedInstanceState);

        if (pendingQuery != null) {
            String text = pendingQuery;
            pendingQuery = null;
            showQuery(text);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.MainTabFragment_Search);
    }

    @Override
    protected boolean hasSegmentControl() {
        return false;
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new SongAdapter(activity);
            if (!online) {
                ((SongAdapter) adapter).itemClickListener = this;
            }
        }
        return adapter;
    }

    /**
     * A device song's more button opens the Songs tab's menu: Delete, once confirmed, removes the
     * song from the device and the list.
     */
    @Override
    public void onItemMenuClick(final SongEntry song, int position) {
        DialogUtils.showSongMenu(activity, song, new DialogUtils.ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                DialogUtils.showDeleteMessageMenu(activity, R.string.Commons_RequireConfirmDeleteSong, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (SongLoader.deleteSong(activity, song.msSongId) > 0) {
                            adapter.remove(song);
                            refreshAdapter();
                        }
                    }
                });
            }
        });
    }

    /**
     * Searches for the entry's title ("similar" from the video chart).
     */
    public void selectEntry(BaseEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.title)) {
            return;
        }
        if (searchEditText != null) {
            showQuery(entry.title);
        } else {
            // The page is not built yet; the query is shown once it is.
            pendingQuery = entry.title;
        }
    }

    private void showQuery(String text) {
        if (searchEditText != null) {
            // The text watcher reloads with the new query.
            searchEditText.setText(text);
        }
    }

    @Override
    protected void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        final String text = query != null ? query.trim() : "";
        if (online) {
            int offset = Math.max(page - 1, 0) * pageSize;
            SoundcloudService.singleton.getTrackListByQuery(pageSize, offset, "all", text,
                    AppSettings.getInstance().getSoundCloudApiKey(), new ITunesServiceCallback<SongEntry>() {
                        @Override
                        public void loadedItems(List<SongEntry> items) {
                            if (!isStale(text)) {
                                onItemsLoaded(items);
                            }
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            if (!isStale(text)) {
                                onError(error);
                            }
                        }
                    });
        } else if (page > START_PAGE) {
            // The device's songs all come with the first page.
            onItemsLoaded(new ArrayList<SongEntry>());
        } else {
            SongLoader.load(activity, MediaType.Song, 0, 0, new MediaLoadListener<MediaItem>() {
                @Override
                public void onSuccess(List<MediaItem> items) {
                    if (!isStale(text)) {
                        onItemsLoaded(filterByTitle(items, text));
                        reachedEnd = true;
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (!isStale(text)) {
                        SearchFragment.this.onError(e);
                    }
                }
            });
        }
    }

    /**
     * True when the search field changed while the songs for text were loading (a later change
     * finds a load on its way and asks nothing): the current text is searched instead.
     */
    private boolean isStale(String text) {
        if (text.equals(query != null ? query.trim() : "")) {
            return false;
        }
        loading = false;
        reload();
        return true;
    }

    private static List<SongEntry> filterByTitle(List<MediaItem> items, String text) {
        List<SongEntry> found = new ArrayList<SongEntry>();
        String needle = text.toLowerCase(Locale.getDefault());
        if (items != null) {
            for (MediaItem item : items) {
                if (item instanceof SongEntry) {
                    SongEntry song = (SongEntry) item;
                    if (needle.length() == 0 || (song.title != null && song.title.toLowerCase(Locale.getDefault()).contains(needle))) {
                        found.add(song);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        int index = adapter.getPosition(listView.getItemAtPosition(position));
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        List<SongEntry> songs = ((SongAdapter) adapter).getAllItems();
        EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, songs, index, true, getTitle()));
    }
}
