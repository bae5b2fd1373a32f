/*
 * Binds songs to song_view_item rows, looking up each row's views once and keeping them in a
 * ViewHolder on the view's tag. A row shows the title, the artist or else the album name, the
 * duration when positive, and the cover or else the artwork image. Its more button reports the
 * song and position to itemClickListener.onItemMenuClick. The header row is off here; when a
 * subclass turns it on, its title is the song count. Turning dividers off strips the ListView's
 * divider.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.song.model.SongEntry;

/**
 * Song rows: title, artist or album, duration and a more button that reports the song to
 * itemClickListener. No header row unless a subclass asks for one.
 */
public class BaseSongAdapter extends HeaderArrayAdapter<SongEntry> {

    public BaseSongAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean hasHeaderRow() {
        return false;
    }

    @Override
    protected String getHeaderTitle() {
        int count = getDataCount();
        // The count is passed twice, once to pick the plural form and once to fill it in: 1 gives
        // the singular text, 12 gives the plural text showing 12.
        return getContext().getResources().getQuantityString(R.plurals.SongInAlbumListFragment_TotalSongs, count, count);
    }

    /** Whether rows draw their bottom divider line. */
    protected boolean isDividerEnabled() {
        return true;
    }

    /** The items whose rows are of the given view type (TYPE_DATA for the songs). */
    public List<SongEntry> getItemsOfType(int type) {
        // A new list on each call, so the caller can change it without touching the adapter; any
        // type other than TYPE_DATA yields an empty list.
        List<SongEntry> items = new ArrayList<SongEntry>();
        if (type == TYPE_DATA) {
            items.addAll(getAllItems());
        }
        return items;
    }

    @Override
    protected View getDataView(final int position, View convertView, ViewGroup parent) {
        // A recycled view without a ViewHolder tag is replaced by a fresh inflation rather than
        // cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_view_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            holder.duration = (TextView) convertView.findViewById(R.id.ListItem_DurationText);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
            DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final SongEntry song = getItem(position);

        holder.title.setText(song.title);
        String subtitle = !TextUtils.isEmpty(song.artist) ? song.artist : song.albumName;
        holder.subtitle.setText(subtitle);
        // With both artist and album empty, the subtitle takes no room.
        holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        if (song.duration > 0) {
            holder.duration.setText(DurationFormatter.format(song.duration));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        // Reset before loading so a recycled row shows no earlier song's artwork; without any URL
        // the placeholder stays.
        holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
        String artworkUrl = !TextUtils.isEmpty(song.coverArtUrl) ? song.coverArtUrl : song.artworkUrl;
        if (!TextUtils.isEmpty(artworkUrl)) {
            ImageLoader.getInstance().loadImage(holder.thumbnail, artworkUrl, R.drawable.circle_default_drawable);
        }

        // Rebound on every call so the click reports this row's song and position.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemMenuClick(song, position);
                }
            }
        });

        // The rows draw no line themselves; without dividers the list's divider is taken away.
        if (!isDividerEnabled() && parent instanceof ListView && ((ListView) parent).getDividerHeight() != 0) {
            ((ListView) parent).setDividerHeight(0);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        TextView duration;
        ImageView moreButton;
    }
}
