/*
 * Lists the device's artists in a BaseListFragment. loadPage starts one SongLoader read of
 * MediaType.Artist, guarded by the loading flag so a page request while a read runs starts no
 * second one. artistsCallback passes the result to onItemsLoaded and sets reachedEnd, since the
 * read returns every artist at once. ArtistAdapter draws each row, and a tap hands the artist's id
 * and title to SongLoader.playSongsOf.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.app.ui.common.BaseListFragment;
import orion.lib.services.artist.ArtistEntry;

/**
 * The artists of the device's songs, with their counts of albums and songs. A tap plays the
 * artist's songs.
 */
public class LocalArtistsFragment extends BaseListFragment {

    /**
     * Errors are forwarded to the fragment's own onError through the qualified this, since the
     * listener's own onError would otherwise be called.
     */
    protected MediaLoadListener<ArtistEntry> artistsCallback = new MediaLoadListener<ArtistEntry>() {
        @Override
        public void onSuccess(List<ArtistEntry> result) {
            onItemsLoaded(result);
            // Everything arrives in one result.
            reachedEnd = true;
        }

        @Override
        public void onError(Exception ex) {
            LocalArtistsFragment.this.onError(ex);
        }
    };

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return getResources().getString(R.string.empty_my_artists);
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // Created once and then reused, so later calls return the same adapter and its rows.
        if (adapter == null) {
            adapter = new ArtistAdapter(activity);
        }
        return adapter;
    }

    @Override
    protected void loadPage(int pageNumber) {
        // The flag is set before the read starts; pageNumber is not used, so each accepted call
        // reads the whole artist list.
        if (!loading) {
            loading = true;
            SongLoader.load(activity, MediaType.Artist, 0, 0, artistsCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only ArtistEntry items start playback; any other item at that position is ignored.
        if (item instanceof ArtistEntry) {
            ArtistEntry artist = (ArtistEntry) item;
            SongLoader.playSongsOf(activity, MediaType.Artist, artist.id, artist.title);
        }
    }

    static class ArtistAdapter extends ArrayAdapter<ArtistEntry> {

        ArtistAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The more icon is hidden when a row is first inflated; a recycled row keeps it
            // hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.artist_local_view_item, parent, false);
                convertView.findViewById(R.id.ListItem_MoreImageView).setVisibility(View.GONE);
            }
            // Both counts are passed twice to getQuantityString, once to choose the plural form
            // and once as the format argument, so albumCount 1 picks the singular text and shows
            // 1.
            ArtistEntry artist = getItem(position);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            // The default image is set first so a recycled row does not keep the previous artist's
            // picture while loading, or when this artist has no image URL.
            thumbnail.setImageResource(R.drawable.circle_default_drawable);
            if (!TextUtils.isEmpty(artist.imageUrl)) {
                ImageLoader.getInstance().loadImage(thumbnail, artist.imageUrl, R.drawable.circle_default_drawable);
            }
            ((TextView) convertView.findViewById(R.id.ListItem_Title)).setText(artist.title);
            ((TextView) convertView.findViewById(R.id.ListItem_Subtitle)).setText(getContext().getResources()
                    .getQuantityString(R.plurals.AlbumFragment_TotalAlbum, artist.albumCount, artist.albumCount));
            ((TextView) convertView.findViewById(R.id.ListItem_TrackCountTitle)).setText(getContext().getResources()
                    .getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs, artist.songCount, artist.songCount));
            return convertView;
        }
    }
}
