/*
 * Binds artist entries into list rows under a header, reusing inflated rows through a view holder
 * kept in each row's tag. Each bind fills the title, a subtitle built from the album and song
 * counts, and a thumbnail. It also sets a follow button whose clicks go to the adapter's
 * itemClickListener, which ArtistListFragment assigns when it supports it.
 */
package ads.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.artist.ArtistEntry;

public class ArtistListAdapter extends HeaderArrayAdapter<ArtistEntry> {

    public ArtistListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getDataView(final int position, View convertView, final ViewGroup parent) {
        ArtistViewHolder holder = null;

        if (convertView != null) {
            holder = (ArtistViewHolder) convertView.getTag();
        }

        // A recycled row whose tag holds no holder is treated like no row at all, and a fresh one
        // is inflated.
        if (convertView == null || holder == null) {
            holder = new ArtistViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.artist_view_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.moreButton = (ImageButton) convertView.findViewById(R.id.ListItem_MoreImageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.ListItem_Title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            convertView.setTag(holder);
        }

        final ArtistEntry entry = getItem(position);

        holder.titleView.setText(entry.title);

        // When both counts are zero the subtitle is hidden. Otherwise it is the album text, then
        // the song text, joined by ", " only when both exist, so 0 albums and 5 songs gives the
        // song text alone with no leading comma.
        if (entry.songCount > 0 || entry.albumCount > 0) {
            String subTitle = "";
            if (entry.albumCount > 0) {
                subTitle += getContext().getResources().getQuantityString(
                        R.plurals.PlaylistListFragment_TotalAlbum, entry.albumCount, entry.albumCount);
            }

            if (entry.songCount > 0) {
                subTitle += (subTitle.length() > 0 ? ", " : "") +
                        getContext().getResources().getQuantityString(
                                R.plurals.SongInAlbumListFragment_TotalSongs, entry.songCount, entry.songCount);
            }
            holder.subtitleView.setText(subTitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }


        // Every branch sets the image, scale type and button icon explicitly, since a recycled row
        // still carries the previous entry's values.
        if (entry.isDefaultArtist) {
            holder.thumbnail.setImageResource(R.drawable.ic_25_artist);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            // Also tune the color for this item
            DrawableHelper.tintImage(getContext(), holder.thumbnail, R.drawable.ic_25_artist,
                    android.R.color.white);
            // A recycled row drops the previous artist's follow icon for the layout's own.
            holder.moreButton.setImageResource(R.drawable.ic_16_more);
        } else {
            // The placeholder is set first so a reused row does not keep the last artist's
            // picture, and it stays as is when imageUrl is null or empty.
            holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (entry.liked) {
                Drawable drawable = DrawableHelper.getIcon(getContext(), R.drawable.ic_22_unfollow);
                holder.moreButton.setImageDrawable(drawable);
            } else {
                Drawable drawable = DrawableHelper.getIcon(getContext(), R.drawable.ic_22_follow);
                holder.moreButton.setImageDrawable(drawable);
            }

            String imageUrl = entry.imageUrl;
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().loadImage(holder.thumbnail, imageUrl, R.drawable.circle_default_drawable);
            }
        }

        // Without a listener the button has nothing to do, so it is hidden; the select-mode
        // fragments never assign one.
        if (itemClickListener == null) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // A new click handler is attached on every bind so it captures this row's current entry
        // and position, and it checks the listener again at click time.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemButtonClick(entry, position);
                }
            }
        });
        return convertView;
    }

    @Override
    protected String getHeaderTitle() {
        return getContext().getString(R.string.MainTabFragment_Artists);
    }

    /**
     * Caches the four child views found once at inflate time, so later binds skip findViewById.
     */
    static class ArtistViewHolder {

        ImageView thumbnail;
        ImageButton moreButton;
        TextView titleView;
        TextView subtitleView;

    }
}
