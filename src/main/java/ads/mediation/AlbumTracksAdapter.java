/*
 * Lets a song list also hold the album itself as a row. getItemViewType separates AlbumEntry items
 * from everything else. getView draws an AlbumEntry with the album-row layout and hands every
 * other item to BaseSongAdapter. Because the two row kinds are separate view types, the ListView
 * recycles each kind only into the same kind.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.lib.services.album.AlbumEntry;

public class AlbumTracksAdapter extends BaseSongAdapter {

    public AlbumTracksAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isDividerEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns. ListView expects every type to lie
        // in the range 0 to count minus 1.
        return 2;
    }

    /**
     * The album itself comes first in a track list (ITunesService.getTrackListForAlbum) and is
     * drawn as a header row of type 0; the songs are of type 1.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item instanceof AlbumEntry ? TYPE_HEADER : TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof AlbumEntry)) {
            // Song rows keep the base adapter's layout and binding.
            return super.getView(position, convertView, parent);
        }
        AlbumEntry album = (AlbumEntry) item;
        View view = convertView;
        // Album rows have their own view type, so any convertView passed in here was built by this
        // branch. That is why the more button and track count need hiding only when the row is
        // inflated.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.artist_local_view_item, parent, false);
            view.findViewById(R.id.ListItem_MoreImageView).setVisibility(View.GONE);
            view.findViewById(R.id.ListItem_TrackCountTitle).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.ListItem_Title)).setText(album.title);
        ((TextView) view.findViewById(R.id.ListItem_Subtitle)).setText(album.artistName);
        ImageView artwork = (ImageView) view.findViewById(R.id.ListItem_ThumbnailImageView);
        // When the artwork URL is empty, no image load is started.
        if (!TextUtils.isEmpty(album.artworkUrl)) {
            ImageLoader.getInstance().loadImage(artwork, album.artworkUrl, R.drawable.circle_default_drawable);
        }
        return view;
    }
}
