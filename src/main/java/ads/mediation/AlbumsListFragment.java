package ads.mediation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import orion.app.ui.main.OfflineMainFragment;
import orion.lib.services.album.AlbumEntry;

/**
 * The device's albums as a list, under a header with their count and the grid/list toggle. A tap
 * plays the album.
 */
public class AlbumsListFragment extends ArtistAlbumsListFragment {

    protected MediaLoadListener<AlbumEntry> albumsCallback = new MediaLoadListener<AlbumEntry>() {
        @Override
        public void onSuccess(List<AlbumEntry> items) {
            onItemsLoaded(items);
            updateHeader();
            isLoaded = true;
        }

        @Override
        public void onError(Exception e) {
            onLoadFailed(e);
        }
    };

    @Override
    protected void loadPage(int pageNumber) {
        if (!loading) {
            loading = true;
            SongLoader.load(activity, MediaType.Album, 0, 0, albumsCallback);
        }
    }

    /**
     * The host's parent, the offline main screen, swaps the list for the grid.
     */
    @Override
    protected void onToggleClicked() {
        Fragment host = getParentFragment();
        Fragment main = host != null ? host.getParentFragment() : null;
        if (main instanceof OfflineMainFragment) {
            ((OfflineMainFragment) main).toggleAlbumListMode();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header; the list's ad rows hold no album.
        Object item = getListItem(position);
        if (item instanceof AlbumEntry) {
            AlbumEntry album = (AlbumEntry) item;
            SongLoader.playSongsOf(activity, MediaType.Album, album.id, album.title);
        }
    }
}
