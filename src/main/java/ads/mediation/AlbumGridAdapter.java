package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import orion.app.R;
import orion.app.ui.common.GridViewSquareItem;
import orion.lib.services.album.AlbumEntry;

/**
 * Album tiles for a grid: each album is a square of its artwork with its title at the bottom.
 */
public class AlbumGridAdapter extends ArrayAdapter<AlbumEntry> {

    public AlbumGridAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewSquareItem itemView = convertView instanceof GridViewSquareItem
                ? (GridViewSquareItem) convertView : new GridViewSquareItem(getContext());
        AlbumEntry album = getItem(position);
        itemView.title.setText(album.title);
        // The placeholder shows until the artwork is loaded, and stays when the album has none.
        itemView.imageView.setImageResource(R.drawable.circle_default_drawable);
        String artworkUrl = !TextUtils.isEmpty(album.artworkUrl) ? album.artworkUrl : album.thumbnailUrl;
        if (!TextUtils.isEmpty(artworkUrl)) {
            ImageLoader.getInstance().loadImage(itemView.imageView, artworkUrl, R.drawable.circle_default_drawable);
        }
        return itemView;
    }
}
