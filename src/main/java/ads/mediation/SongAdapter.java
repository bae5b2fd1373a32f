/*
 * Binds song rows in one of two layouts, a full row or a collapsed row, chosen by the collapsed
 * flag that toggleCollapsed flips before redrawing. Each row shows title, album or artist,
 * duration, artwork and a more button that reports the song and position to itemClickListener. A
 * recycled row is reused only when its holder type matches the current layout, so switching modes
 * replaces every row view.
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
import orion.lib.services.song.model.SongEntry;

public class SongAdapter extends BaseSongAdapter {
    public boolean collapsed = false;


    public SongAdapter(Context context) {
        super(context);
    }

    public void toggleCollapsed() {
        collapsed = !collapsed;
        this.notifyDataSetChanged();
    }

    @Override
    protected boolean hasHeaderRow() {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder = null;
        if (convertView != null) {
            holder = (SongViewHolder) convertView.getTag();
        }
        if (collapsed) {
            // After a toggle, a recycled row holding a PlainSongHolder fails this check and is
            // re-inflated in the collapsed layout.
            if (convertView == null || holder == null || !(holder instanceof CollapsedSongHolder)) {
                holder = new CollapsedSongHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_collapse_view_item, parent, false);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
                holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
                holder.duration = (TextView) convertView.findViewById(R.id.ListItem_DurationText);
                holder.moreButton.setVisibility(View.VISIBLE);
                DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
                convertView.setTag(holder);
            }
        } else {
            if (convertView == null || holder == null || !(holder instanceof PlainSongHolder)) {
                holder = new PlainSongHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_view_item, parent, false);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
                holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
                holder.duration = (TextView) convertView.findViewById(R.id.ListItem_DurationText);
                holder.moreButton.setVisibility(View.VISIBLE);
                DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
                convertView.setTag(holder);
            }
        }

        final SongEntry song = getItem(position);
        holder.title.setText(song.title);
        // Album name wins over artist; when both are empty the subtitle is hidden.
        if (holder.subtitle != null) {
            holder.subtitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(song.albumName)) {
                holder.subtitle.setText(song.albumName);
            } else if (!TextUtils.isEmpty(song.artist)) {
                holder.subtitle.setText(song.artist);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        // A duration of 0 or less hides the duration text.
        if (song.duration > 0) {
            holder.duration.setText(DurationFormatter.format(song.duration));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        final int itemPos = position;
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemMenuClick(song, itemPos);
                }
            }
        });

        if (holder.thumbnail != null) {
            // The placeholder is set first, so a recycled row never keeps the previous song's
            // picture while loading or when the song has no artwork.
            holder.thumbnail.setTag(Integer.valueOf(position));
            holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
            String artworkUrl = song.coverArtUrl;
            if (!TextUtils.isEmpty(artworkUrl)) {
                // load the artwork
                ImageLoader.getInstance().loadImage(holder.thumbnail, artworkUrl, R.drawable.circle_default_drawable);

            } else {
                // Always true here; song.artworkUrl is only drawn when non-empty, otherwise the
                // placeholder set above stays.
                if (TextUtils.isEmpty(artworkUrl)) {
                    artworkUrl = song.artworkUrl;
                    if (!TextUtils.isEmpty(artworkUrl)) {
                        ImageLoader.getInstance().displayCircle(holder.thumbnail, artworkUrl, R.drawable.circle_default_drawable);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class PlainSongHolder extends SongViewHolder {
    }

    static class CollapsedSongHolder extends SongViewHolder {
    }

    /**
     * Shared fields for both layouts; the two empty subclasses exist only so the instanceof checks
     * can tell which layout a recycled row holds.
     */
    static class SongViewHolder {
        ImageView thumbnail;
        ImageView moreButton;
        TextView title;
        TextView subtitle;
        TextView duration;
    }
}
