/*
 * Builds the rows for the playlist list: position 0 is always drawn as a fixed create-playlist
 * row, and every other position shows a playlist's title, song count, artwork and a trailing
 * button. The editing flag, set by the owning fragment, switches that button between a delete icon
 * and a more icon; tapping it reports the entry and position to itemClickListener, which decides
 * what happens. Rows are recycled through ViewHolder tags, and SelectablePlaylistAdapter reuses
 * the same rows while restyling the button.
 */
package ads.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.playlist.model.PlaylistEntry;

public class PlaylistAdapter extends HeaderArrayAdapter<PlaylistEntry> {
    /**
     * Tinted once on first use and then shared by every create row this adapter draws.
     */
    Drawable createPlaylistIcon;
    boolean editing;

    public PlaylistAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean hasHeaderRow() {
        // There is no separate header row; the create row is the blank entry the fragment inserts
        // at index 0 of the data.
        return false;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // row 0 is the "create playlist" entry
        if (position == 0) {
            return createPlaylistView(parent);
        } else {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled create row has no ViewHolder tag, so it is discarded here and a playlist
            // row is inflated instead.
            if (convertView == null || holder == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.artist_local_view_item, parent, false);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
                holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
                holder.trackCountTitle = (TextView) convertView.findViewById(R.id.ListItem_TrackCountTitle);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
                // Hidden at inflation and made visible again below for every bound playlist row.
                holder.moreButton.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
        }

        final PlaylistEntry entry = getItem(position);
        holder.title.setText(entry.title);
        // A count of 0 hides the subtitle; for example 3 fills the plural song-count string with
        // 3.
        if (entry.numberOfItems > 0) {
            holder.subtitle.setText(getContext().getResources().getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs,
                    entry.numberOfItems, entry.numberOfItems));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Artwork fallback: thumbnailUrl is drawn as-is, otherwise thumbnailPath is drawn as a
        // circle. When both are empty, the placeholder replaces a recycled row's picture.
        if (holder.thumbnail != null) {
            String artworkUrl = entry.thumbnailUrl;
            if (!TextUtils.isEmpty(artworkUrl)) {
                // load the artwork
                ImageLoader.getInstance().loadImage(holder.thumbnail, artworkUrl, R.drawable.circle_default_drawable);

            } else {
                // Always true in this branch, so thumbnailPath is used whenever thumbnailUrl is
                // empty.
                if (TextUtils.isEmpty(artworkUrl)) {
                    artworkUrl = entry.thumbnailPath;
                    ImageLoader.getInstance().displayCircle(holder.thumbnail, artworkUrl, R.drawable.circle_default_drawable);
                }
            }
        }
        // The position is copied to a final local so the click listener can use it.
        final int itemPos = position;
        holder.moreButton.setVisibility(View.VISIBLE);
        int resource = this.editing ? R.drawable.ic_16_delete : R.drawable.ic_16_more;
        DrawableHelper.setIcon(getContext(), holder.moreButton, resource);
        // A new listener is set on each bind, replacing the one from a recycled row, so clicks
        // report the entry currently shown.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemMenuClick(entry, itemPos);
                }
            }
        });
        return convertView;
    }

    View createPlaylistView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.create_playlist_item_view, parent, false);
        View thumbnail = view.findViewById(R.id.ListItem_ThumbnailImageView);
        ((ImageView) thumbnail).setScaleType(ImageView.ScaleType.CENTER);
        TextView title = (TextView) view.findViewById(R.id.ListItem_Title);
        title.setText(getContext().getString(R.string.create_playlist));
        // getColor is read only once, when the icon is first built.
        if (null == createPlaylistIcon) {
            @SuppressWarnings("deprecation")
            int color = getContext().getResources().getColor(R.color.new_playlist_button_color);
            createPlaylistIcon = DrawableHelper.tint(getContext(), R.drawable.ic_25_playlist_new, color);
        }
        ((ImageView) thumbnail).setImageDrawable(createPlaylistIcon);
        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        TextView trackCountTitle;
        ImageView moreButton;
    }
}
