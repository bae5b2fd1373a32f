/*
 * Shows one album's track list. newInstance stores the AlbumEntry under "mAlbum",
 * onActivityCreated reads it back and records a view, and loadPage asks ITunesService for the
 * album's tracks and passes them to onItemsLoaded for AlbumTracksAdapter to draw. The album field
 * is shared by these steps, so it must be set before loadPage or the view count runs. Tapping a
 * song row opens SongDetailFragment, and onSongClicked opens the download menu for that song.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import orion.lib.services.album.AlbumEntry;
import orion.lib.services.itunes.ITunesService;
import orion.lib.services.itunes.ITunesServiceCallback;
import orion.lib.services.song.model.SongEntry;

public class AlbumDetailFragment extends BaseAlbumSongsFragment {

    @Override
    protected boolean isCountHeaderEnabled() {
        return false;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // The adapter is created once and the same instance is returned on every later call, so
        // the loaded rows stay with it.
        if (adapter == null) {
            adapter = new AlbumTracksAdapter(activity);
        }

        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null)  {
            // Set before the base setup runs. The incrementView call below dereferences album, so
            // the argument must be present.
            album = getArguments().getParcelable("mAlbum");
        }

        super.onActivityCreated(savedInstanceState);

        ErrorReporter.getInstance().incrementView(album.id, "ITunesAlbum");
    }

    @Override
    protected void reloadTracks() {
        // A reload starts again from page 1 and clears the end-of-list flag. loadPage ignores the
        // number, but the paging state stays consistent for the base list.
        page = 1;
        setEndOfList(false);

        loadPage(page);
    }

    @Override
    protected void loadPage(int offset) {
        // The whole track list comes from one call, and offset is ignored. loading blocks
        // overlapping requests.
        if (!loading) {
            loading = true;

            // The callback is typed BaseEntry because the list can hold the AlbumEntry header row
            // as well as SongEntry rows.
            ITunesService.singleton.getTrackListForAlbum(album, new ITunesServiceCallback<BaseEntry>() {
                @Override
                public void loadedItems(List<BaseEntry> items) {
                    onItemsLoaded(items);
                    // isLoaded is set only on success. A failure goes to onLoadFailed and leaves
                    // the flag as it was.
                    isLoaded = true;
                }

                @Override
                public void onFailed(Throwable e) {
                    onLoadFailed(e);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing until the adapter holds at least one item of type 1. Among the rows,
        // only SongEntry items open a detail screen, so a tap on the album row is ignored.
        if (!CollectionUtils.isEmpty(((AlbumTracksAdapter) adapter).getItemsOfType(1))) {
            final Object item = getListItem(position);
            if (item instanceof SongEntry) {
                final SongEntry song = (SongEntry) item;
                openFragment(SongDetailFragment.newInstance(song));
            }
        }
    }

    @Override
    public void onSongClicked(SongEntry song) {
        DialogUtils.showDownloadMenu(activity, song);
    }

    /**
     * The "mAlbum" key must match the key read in onActivityCreated, or album stays null there.
     */
    public static AlbumDetailFragment newInstance(AlbumEntry album) {
        final AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("mAlbum", album);
        fragment.setArguments(bundle);
        return fragment;
    }
}
