/*
 * Binds playlist entries to list rows and supplies a create-playlist header row. getDataView picks
 * one of two row layouts for each entry by its type. It reuses a recycled row only when the row's
 * tagged holder is of the matching holder class. It then fills the title, a pluralized count and a
 * thumbnail, and wires a more button whose tap goes to itemClickListener with the entry and
 * position. The header row, also shown when the list is empty, carries a tinted icon and the
 * create-playlist label.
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
import orion.lib.services.playlist.model.PlaylistEntry;

public class OnlinePlaylistAdapter extends HeaderArrayAdapter<PlaylistEntry> {
    public OnlinePlaylistAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {

        final PlaylistEntry entry = getItem(position);
        // The type match ignores case, so "musicvideo" also picks the video layout; a null or any
        // other type falls to the song layout.
        boolean type = (entry.type != null
                && entry.type.equalsIgnoreCase("MusicVideo"));

        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type) {
            // A recycled row is kept only when its tag is a MusicVideoHolder. A song row or an
            // untagged view is discarded and a fresh video row is inflated, because the two
            // layouts differ.
            if (convertView == null || holder == null || !(holder instanceof MusicVideoHolder)) {
                holder = new MusicVideoHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.playlist_view_item_type_mv, parent, false);

                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.ListItem_ThumbnailImageView);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
                holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
                convertView.setTag(holder);
            }

        } else {
            // Mirror of the video branch: only a row tagged with a SongHolder is reused.
            if (convertView == null || holder == null || !(holder instanceof SongHolder)) {
                holder = new SongHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.playlist_view_item_type_song, parent, false);

                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.ListItem_ThumbnailImageView);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
                holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
                convertView.setTag(holder);
            }
        }

        holder.title.setText(entry.title);
        if (type) {
            // itemCount is both the plural quantity and the format argument, so a count of 1 picks
            // the singular string and 3 picks the plural one showing 3.
            holder.subtitle.setText(getContext().getResources()
                    .getQuantityString(R.plurals.PlaylistListFragment_TotalMV,
                            entry.itemCount, entry.itemCount));
        } else {
            holder.subtitle.setText(getContext().getResources()
                    .getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs, entry.itemCount, entry.itemCount));
        }

        // The default image is set first, so a reused row never keeps the previous entry's picture
        // while the new one loads or when this entry has no URL.
        holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
        if (!TextUtils.isEmpty(entry.thumbnailUrl)) {
            ImageLoader.getInstance().loadImage(holder.thumbnail, entry.thumbnailUrl, R.drawable.circle_default_drawable);
        }

        if (itemClickListener == null) {
            holder.moreButton.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so it captures this row's current entry and
        // position rather than those from the row's earlier use.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemAction(entry, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the four looked-up child views so a reused row skips the findViewById calls; it is
     * stored as the row's tag.
     */
    static class ViewHolder {
        public ImageView thumbnail;
        public ImageView moreButton;
        public TextView title;
        public TextView subtitle;
    }


    /**
     * These empty subclasses exist only so the instanceof checks in getDataView can tell which
     * layout a recycled row was inflated from.
     */
    static class SongHolder extends ViewHolder {
    }

    static class MusicVideoHolder extends ViewHolder {
    }


    @Override
    protected View createHeaderView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.group_view_create_item, parent, false);

        ((ImageView) view.findViewById(R.id.GroupItem_ThumbnailImageView))
                .setImageDrawable(DrawableHelper.getTintedDrawable(getContext(), R.drawable.ic_25_playlist_new));
        ((TextView) view.findViewById(R.id.GroupItem_Title))
                .setText(getContext().getResources().getString(R.string.create_playlist));

        return view;
    }

    @Override
    protected View createEmptyHeaderView(ViewGroup parent) {
        // The empty-list case shows the same create row, so a user with no playlists can still
        // make one.
        return createHeaderView(parent);
    }
}
