/*
 * Draws each AlbumEntry as a row with a title, an optional artist subtitle, an optional
 * track-count label and a thumbnail. Row views are reused through an AlbumViewHolder stored as the
 * view's tag. hasHeaderRow returns false and getHeaderTitle returns null, so this adapter supplies
 * no header row of its own.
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
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.album.AlbumEntry;

public class AlbumListAdapter extends HeaderArrayAdapter<AlbumEntry> {

    public AlbumListAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean hasHeaderRow() {
        return false;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected View getDataView(int position, View itemView, ViewGroup parent) {
        AlbumViewHolder holder = null;

        if (itemView != null) {
            holder = (AlbumViewHolder) itemView.getTag();
        }

        // A recycled view that carries no holder tag is treated like a missing view, and a fresh
        // row is inflated, so holder is never null past this block.
        if (itemView == null || holder == null) {
            holder = new AlbumViewHolder();
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.artist_local_view_item, parent, false);
            holder.thumbnailView = (ImageView) itemView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.titleView = (TextView) itemView.findViewById(R.id.ListItem_Title);
            holder.subtitleView = (TextView) itemView.findViewById(R.id.ListItem_Subtitle);
            holder.trackCountView = (TextView) itemView.findViewById(R.id.ListItem_TrackCountTitle);

            final ImageView moreImageView = (ImageView) itemView.findViewById(R.id.ListItem_MoreImageView);
            // The more button is hidden only when the row is inflated. Every row this adapter
            // builds goes through this branch, so recycled rows keep it hidden.
            moreImageView.setVisibility(View.GONE);

            itemView.setTag(holder);
        }

        final AlbumEntry album = getItem(position);
        holder.titleView.setText(album.title);
        // Visibility is set in both branches because rows are recycled. Without the GONE case, an
        // album with no artist would show the previous row's subtitle.
        if (!TextUtils.isEmpty(album.artistName)) {
            holder.subtitleView.setText(album.artistName);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        // trackCount picks both the plural form and the number shown. For example, 1 gives the
        // singular form and 12 gives the plural form with 12. A value of 0 or below hides the
        // label.
        if (album.trackCount > 0) {
            final String songCountTitle = getContext().getResources().getQuantityString(
                    R.plurals.SongInAlbumListFragment_TotalSongs, album.trackCount, album.trackCount);
            holder.trackCountView.setText(songCountTitle);
            holder.trackCountView.setVisibility(View.VISIBLE);
        } else {
            holder.trackCountView.setVisibility(View.GONE);
        }

        // findViewById returns null when the layout has no thumbnail view, and the image step is
        // then skipped.
        if (holder.thumbnailView != null) {
            String artworkUrl = album.artworkUrl;
            // artworkUrl takes priority and thumbnailUrl is the fallback. When both are empty, the
            // placeholder replaces a recycled row's picture.
            if (!TextUtils.isEmpty(artworkUrl)) {
                ImageLoader.getInstance().loadImage(holder.thumbnailView, artworkUrl, R.drawable.circle_default_drawable);
            } else {
                artworkUrl = album.thumbnailUrl;
                ImageLoader.getInstance().loadImage(holder.thumbnailView, artworkUrl, R.drawable.circle_default_drawable);
            }
        }

        return itemView;
    }

    /**
     * Caches the row's child views so getDataView does not search the layout again on each bind.
     */
    static class AlbumViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView subtitleView;
        TextView trackCountView;
    }
}
