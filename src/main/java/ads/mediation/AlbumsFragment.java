package ads.mediation;

import android.support.v4.app.Fragment;

import java.util.List;

import orion.app.R;
import orion.app.ui.main.OfflineMainFragment;
import orion.lib.services.album.AlbumEntry;

/**
 * The device's albums as a grid, under a header with their count and the grid/list toggle. A tap
 * plays the album.
 */
public class AlbumsFragment extends ArtistAlbumsFragment {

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
    public String getTitle() {
        return getResources().getString(R.string.MainTabFragment_Albums);
    }

    @Override
    protected void loadPage(int offset) {
        if (!loading) {
            loading = true;
            SongLoader.load(activity, MediaType.Album, 0, 0, albumsCallback);
        }
    }

    /**
     * The host's parent, the offline main screen, swaps the grid for the list.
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
    protected void onAlbumClicked(AlbumEntry album) {
        SongLoader.playSongsOf(activity, MediaType.Album, album.id, album.title);
    }
}
