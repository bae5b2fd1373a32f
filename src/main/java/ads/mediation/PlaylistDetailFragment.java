/*
 * Shows the songs of one playlist, reusing GenreSongsFragment's list and falling back to its
 * loading when no playlist was passed. The playlist comes from the fragment arguments in onCreate;
 * loadPlaylistSongs reads its songs on a background task and hands them to the UI thread, which
 * sets the items, updates the header and clears the loading flag. The item menu offers play,
 * add-to-playlist, remove and cancel, matched by their localized labels; remove changes the
 * adapter only after the database removal succeeds.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.playlist.model.PlaylistEntry;
import orion.lib.services.song.model.SongEntry;

public class PlaylistDetailFragment extends GenreSongsFragment {
    /**
     * Argument key under which the playlist is passed as a Parcelable.
     */
    public static final String PLAYLIST = "playlist";

    /**
     * Stays null when no arguments or no playlist were given; loadData and getTitle then use the
     * superclass behaviour.
     */
    protected PlaylistEntry playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null)
            playlist = b.getParcelable(PLAYLIST);
    }

    @Override
    protected void loadData(int page) {
        if (!loading) {
            // Set before branching; the playlist path clears it in the UI-thread runnable once the
            // items have been set.
            loading = true;
            if (playlist != null)
                loadPlaylistSongs();
            else
                super.loadData(page);
        }
    }

    void loadPlaylistSongs() {
        AsyncRunner.execute(new AsyncTaskBase<Void, Float, Void, Object>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The database read runs on the background task, and the results are posted to the
                // UI thread because setItems and updateHeader touch views.
                final List<SongEntry> result = LibraryDatabase.getPlaylistSongs(playlist);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setItems(result);
                        updateHeader();
                        // Cleared only after the items are in place, so a loadData call in the
                        // meantime is ignored rather than starting a second read.
                        loading = false;
                        isLoaded = true;
                    }
                });
                return null;
            }
        });
    }

    @Override
    @Subscribe
    public void playAllMySongEvent(PlayAllSongsEvent e) {
        // Receives the play-all event from the event bus and plays this fragment's songs, shuffled
        // when the event asks for it.
        playSongs(e.shuffle);
    }

    @Override
    public String getTitle() {
        // Uses the playlist title when a playlist is present and its title is not empty; otherwise
        // it uses the superclass title.
        return playlist != null ? (!TextUtils.isEmpty(playlist.title) ? playlist.title : super.getTitle()) : super.getTitle();
    }

    @Override
    public void onItemMenuClick(final Object item, final int position) {
        if (item instanceof SongEntry) {
            final SongEntry song = (SongEntry) item;
            // The labels are compared with equals against the same getString calls below, so their
            // order here is only display order; choosing Cancel matches no branch.
            ArrayList<String> menus = new ArrayList<String>();
            menus.add(getString(R.string.Commons_Play));
            menus.add(getString(R.string.add_to_playlist));
            menus.add(getString(R.string.Commons_Remove));
            menus.add(getString(R.string.Cancel));
            DialogUtils.showListMenuWithoutCancel(activity, menus, new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String selectedItem) {
                    if (selectedItem.equals(getString(R.string.Commons_Play))) {
                        List<SongEntry> list = new ArrayList<SongEntry>();
                        list.add(song);
                        // Plays only the chosen song, as a one-item list starting at index 0, with
                        // the playlist's title.
                        EventBus.getInstance().post(new OpenMusicPlayerEvent(activity, list, 0, false, getTitle()));
                    } else if (selectedItem.equals(getString(R.string.add_to_playlist))) {
                        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
                        // Opens AddToPlaylistFragment in a SimpleFragmentActivity, passing the
                        // fragment class and the song as extras under these keys.
                        intent.putExtra("frmtClzz", AddToPlaylistFragment.class);
                        intent.putExtra("baseEntry", song);
                        activity.startActivity(intent);
                    } else if (selectedItem.equals(getString(R.string.Commons_Remove))) {
                        DialogUtils.showDeleteMessageMenu(activity, R.string.Commons_RequireConfirmDeleteSongInPlaylist, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The row is removed from the adapter only when the database
                                // reports that the removal succeeded.
                                if (LibraryDatabase.removeSongFromPlaylist(playlist, (SongEntry) item)) {
                                    adapter.remove(item);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
