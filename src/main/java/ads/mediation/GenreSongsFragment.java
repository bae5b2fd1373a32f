/*
 * Lists the songs of one genre, given as the GENRE argument, or all songs when none is passed,
 * under a header that shows the song count and offers list-mode, play and shuffle buttons.
 * loadData asks SongLoader for the whole set at once; loadCallback hands the result to the base
 * list, refreshes the header and marks the end so no further pages are requested. Tapping a song
 * opens the player at that song, and the row menu can delete a song, which removes it from the
 * adapter and posts SongDeletedEvent. setupHeaderView must create the header before updateHeader
 * runs, because updateHeader uses headerView without a null check.
 */
package ads.mediation;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.lib.core.BaseActivity;
import orion.lib.musicplayercore.MusicPlayer;
import orion.lib.services.genre.GenreEntry;
import orion.lib.services.song.model.SongEntry;

public class GenreSongsFragment extends SongsFragment {
    public static final String GENRE = "genre";

    private GenreEntry genre;
    /**
     * Only picks the toggle icon; the adapter keeps its own collapsed flag, and the two stay in
     * step because both start false and toggleListMode flips both.
     */
    private boolean listMode = false;
    private View headerView;
    private TextView headerTitle;
    private ImageView toggleButton;
    private ImageView playButton;
    private ImageView shuffleButton;

    /**
     * Both outcomes refresh the header, so a failed load leaves it hidden instead of showing a
     * stale count.
     */
    protected MediaLoadListener<BaseEntry> loadCallback = new MediaLoadListener<BaseEntry>() {
        @Override
        public void onSuccess(List<BaseEntry> entries) {
            onItemsLoaded(entries);
            updateHeader();
            // Set after the items are handed over, so the base list treats the first response as
            // the complete set.
            reachedEnd = true;
        }

        @Override
        public void onError(Exception ex) {
            onLoadError(ex);
            updateHeader();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            genre = (GenreEntry) arguments.getParcelable(GENRE);
        }
    }

    @Override
    protected boolean hasListHeader() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return AppSettings.getInstance().isSecondLayout() ? R.layout.album_header_item_empty : R.layout.album_header_item;
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.empty_my_songs);
    }

    @Override
    protected void setupHeaderView() {
        int headerLayoutId = getHeaderLayoutId();
        // The header is inflated without a parent and added as a non-selectable row, so taps on it
        // are not delivered as item clicks; it stays hidden until updateHeader finds songs.
        headerView = inflater.inflate(headerLayoutId, null, false);
        listView.addHeaderView(headerView, null, false);
        listView.setHeaderDividersEnabled(false);
        headerView.setVisibility(View.GONE);
        headerTitle = (TextView) headerView.findViewById(R.id.ListItem_Title);
        toggleButton = (ImageView) headerView.findViewById(R.id.ListItem_ToggleImageView);
        playButton = (ImageView) headerView.findViewById(R.id.ListItem_PlayImageView);
        shuffleButton = (ImageView) headerView.findViewById(R.id.ListItem_ShuffleImageView);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleListMode();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSongs(false);
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSongs(true);
            }
        });
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter != null)
            return adapter;

        this.adapter = new SongAdapter(activity);
        ((SongAdapter) this.adapter).itemClickListener = this;
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateHeader();
        // listMode is still false here, so the header starts with ic_22_view_list2.
        int toggleIcon = listMode ? R.drawable.ic_22_view_list1 : R.drawable.ic_22_view_list2;
        DrawableHelper.setIcon(getActivity(), toggleButton, toggleIcon);
        DrawableHelper.setIcon(getActivity(), playButton, R.drawable.ic_22_play);
        DrawableHelper.setIcon(getActivity(), shuffleButton, R.drawable.ic_22_shuffle);
    }

    @Override
    protected void loadData(final int page) {
        // A load already in progress makes this call a no-op; the page number is ignored because
        // SongLoader returns every song at once.
        if (loading) return;
        loading = true;
        if (genre != null) {
            SongLoader.load(activity, MediaType.Genre, genre.id, genre, loadCallback);
        } else {
            // Without a genre the loader is asked for MediaType.Song with zero id and argument,
            // matching the "all songs" empty text.
            SongLoader.load(activity, MediaType.Song, 0, 0, loadCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions count the header and the list's ad rows, so the starting song index is the
        // tapped song's place in the song list.
        if (position > 0) {
            List<SongEntry> songs = getSongs();
            if (!CollectionUtils.isEmpty(songs)) {
                EventBus eventBus = EventBus.getInstance();
                BaseActivity activity = this.activity;
                eventBus.post(new OpenMusicPlayerEvent(activity, songs, Math.max(0,
                        songs.indexOf(getListItem(position))), false, this.getSourceName()));
            }
        }
    }

    @Subscribe
    public void playAllMySongEvent(PlayAllSongsEvent event) {
        playSongs(event.shuffle);
    }

    public List<SongEntry> getSongs() {
        // Relies on createAdapter having installed a SongAdapter, which is a BaseSongAdapter.
        return ((BaseSongAdapter) this.adapter).getAllItems();
    }

    public void playSongs(boolean shuffle) {
        List<SongEntry> songs = getSongs();
        if (!CollectionUtils.isEmpty(songs)) {
            // Shuffle is set on the player before the open event, so playback from index 0 starts
            // in the chosen mode.
            MusicPlayer.getInstance().setShuffle(shuffle);
            EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, songs, 0, false, this.getSourceName()));
        }
    }

    protected void updateHeader() {
        // Load callbacks can arrive after the fragment is detached, when getResources would throw.
        if (!isAdded()) {
            // if the fragment is not attached, ignore
            return;
        }

        if (this.adapter != null) {
            // The count comes from the adapter; for example 12 songs shows the plural string
            // filled with 12, while 0 or a missing adapter hides the whole header.
            int totalSongs = this.adapter.getCount();
            if (totalSongs > 0) {
                headerView.setVisibility(View.VISIBLE);
                headerTitle.setText(getResources().getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs,
                        totalSongs, totalSongs));
            } else {
                headerView.setVisibility(View.GONE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    private void toggleListMode() {
        // The flag flips first so the icon matches the new mode; toggleCollapsed then redraws
        // every row in the other layout.
        this.listMode = !this.listMode;
        int toggleIcon = listMode ? R.drawable.ic_22_view_list1 : R.drawable.ic_22_view_list2;
        DrawableHelper.setIcon(getActivity(), toggleButton, toggleIcon);
        ((SongAdapter) this.adapter).toggleCollapsed();
    }

    @Override
    public void onItemMenuClick(final Object item, int position) {
        // The item is cast to SongEntry, so only song entries are expected here.
        if (item instanceof BaseEntry) {
            DialogUtils.showSongMenu(activity, (SongEntry) item, new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String itemTitle) {
                    // Options are matched by their localized titles, ignoring case, so they must
                    // equal the strings the menu displays.
                    if (getResources().getString(R.string.Menu_Option_Action_Play_Next).equalsIgnoreCase(itemTitle)) {
                    } else if (getResources().getString(R.string.Menu_Option_Action_Add_To_UpNext).equalsIgnoreCase(itemTitle)) {

                    } else if (getResources().getString(R.string.Delete).equalsIgnoreCase(itemTitle)) {
                        DialogUtils.ConfirmListener listener = new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // deleteSong returns the number of rows removed; 0 is treated as a
                                // failure and only the error snackbar is shown.
                                int rowsAff = SongLoader.deleteSong(activity, ((SongEntry) item).msSongId);
                                if (rowsAff > 0) {
                                    // remove the song from the song list
                                    if (adapter != null) {
                                        // The adapter drops the item before the header is
                                        // recounted, so the count shown falls by one.
                                        adapter.remove(item);
                                        refreshList();
                                        updateHeader();
                                    }

                                    if (getView() != null) {
                                        Snackbar.make(getView(), R.string.Commons_CompletedDelete,
                                                Snackbar.LENGTH_SHORT).show();
                                    }

                                    EventBus.getInstance().post(new SongDeletedEvent());

                                } else {
                                    if (getView() != null) {
                                        Snackbar.make(getView(), R.string.error_title,
                                                Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        };
                        // Deletion happens only after the user confirms in this dialog.
                        DialogUtils.showDeleteMessageMenu(activity,
                                R.string.Commons_RequireConfirmDeleteSong, listener);
                    }
                }
            });
        }
    }
}
