/*
 * Turns a list of entries into rows of one shared layout, reusing a row's holder when the list
 * recycles that row. Subclasses supply only the title, subtitle and image URL of an entry. The
 * header hooks return no header row and no header title.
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

/**
 * Rows of a backend list (posts, groups, photos): a thumbnail, a title and a subtitle, each read
 * from the entry by the subclass. Empty texts and a missing image are hidden.
 */
public abstract class EntryListAdapter<T> extends HeaderArrayAdapter<T> {

    public EntryListAdapter(Context context) {
        super(context);
    }

    protected abstract String getTitle(T item);

    protected abstract String getSubtitle(T item);

    protected abstract String getImageUrl(T item);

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
        // A recycled view that carries no EntryViewHolder tag is not reused, and a fresh row is
        // inflated instead.
        EntryViewHolder holder = null;
        if (itemView != null) {
            holder = (EntryViewHolder) itemView.getTag();
        }

        if (itemView == null || holder == null) {
            holder = new EntryViewHolder();
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.artist_local_view_item, parent, false);
            holder.thumbnailView = (ImageView) itemView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.titleView = (TextView) itemView.findViewById(R.id.ListItem_Title);
            holder.subtitleView = (TextView) itemView.findViewById(R.id.ListItem_Subtitle);
            // The shared layout has a track count and a more button that these rows do not use.
            // They are hidden once, when the row is created.
            itemView.findViewById(R.id.ListItem_TrackCountTitle).setVisibility(View.GONE);
            itemView.findViewById(R.id.ListItem_MoreImageView).setVisibility(View.GONE);
            itemView.setTag(holder);
        }

        T item = getItem(position);
        // The views are set on every call, not only on creation, because a recycled row still
        // holds the previous item's texts and visibility.
        holder.titleView.setText(getTitle(item));

        String subtitle = getSubtitle(item);
        holder.subtitleView.setText(subtitle);
        // A null or "" subtitle sets the subtitle view to GONE. A non-empty one makes it visible
        // again on a recycled row.
        holder.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        String imageUrl = getImageUrl(item);
        // Visibility is set in both branches so that a row recycled from an item without an image
        // does not keep its thumbnail hidden.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(holder.thumbnailView, imageUrl, R.drawable.circle_default_drawable);
        } else {
            holder.thumbnailView.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Keeps a row's views so that rebinding skips findViewById. It is stored as the row's tag.
     */
    static class EntryViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView subtitleView;
    }
}
