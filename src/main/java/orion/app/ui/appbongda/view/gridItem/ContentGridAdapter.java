package orion.app.ui.appbongda.view.gridItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ads.mediation.ImageLoader;

import orion.app.R;
import orion.app.ui.common.GridViewSquareItem;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Grid cells of videos: each a square tile with the video's thumbnail and title.
 */
public class ContentGridAdapter extends ArrayAdapter<MusicVideoEntry> {

    public ContentGridAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewSquareItem itemView;
        if (convertView instanceof GridViewSquareItem) {
            itemView = (GridViewSquareItem) convertView;
        } else {
            itemView = new GridViewSquareItem(getContext());
        }
        bind(itemView, getItem(position));
        return itemView;
    }

    /**
     * Puts the video's title and thumbnail (the small one when there is no other) on a tile.
     */
    public static void bind(GridViewSquareItem itemView, MusicVideoEntry entry) {
        itemView.title.setText(entry.title);
        itemView.imageView.setImageResource(R.drawable.circle_default_drawable);
        String imageUrl = !TextUtils.isEmpty(entry.thumbnailUrl) ? entry.thumbnailUrl : entry.smallThumbnailUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(itemView.imageView, imageUrl, R.drawable.circle_default_drawable);
        }
    }
}
