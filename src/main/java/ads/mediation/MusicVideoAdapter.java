/*
 * Renders music video entries as grid rows and returns them as a typed list. getView builds or
 * recycles a GridViewYouTubeMVItem, caches its child views in a ViewHolder stored as the view's
 * tag, then fills the title, duration, thumbnail and per-row action button from the entry at that
 * position. getMusicVideos walks the adapter's items, leaving out a trailing footer slot and
 * anything that is not a MusicVideoEntry. The action button reports to the shared clickListener,
 * and it only shows when that listener is set at the time the row is bound.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import orion.app.R;
import orion.app.ui.common.GridViewYouTubeMVItem;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class MusicVideoAdapter extends BaseListAdapter {

    /**
     * Returning false means getMusicVideos subtracts no footer slot and getView never takes the
     * footer branch.
     */
    @Override
    protected boolean hasFooter() {
        return false;
    }
    public MusicVideoAdapter(Context context) {
        super(context);
    }

    /**
     * Returns a new list on each call, empty when the adapter has no items. With five items and no
     * footer, indexes 0 through 4 are read; with a footer the last index would be left out. Null
     * items and other types are dropped, so list indexes can fall behind adapter positions.
     */
    public ArrayList<MusicVideoEntry> getMusicVideos() {
        ArrayList<MusicVideoEntry> list = new ArrayList<>();
        if (getCount() > 0) {
            for (int i = 0, n = getCount() - (hasFooter()? 1 : 0); i < n; i++) {
                Object item = getItem(i);
                if (item != null && item instanceof MusicVideoEntry) {
                    MusicVideoEntry entry = (MusicVideoEntry) item;
                    list.add(entry);
                }
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // view type 1 is the footer row
        if ( hasFooter() && getItemViewType(position) == TYPE_FOOTER) {
            v = createFooterView(parent);

        } else {

            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = null;
            }

            // A recycled view without a ViewHolder tag is handled like a missing view, so the row
            // is rebuilt and no null holder is used below.
            if (convertView == null || holder == null) {
                holder = new ViewHolder();
                GridViewYouTubeMVItem itemView = new GridViewYouTubeMVItem(getContext());
                v = itemView;
                holder.nameText = itemView.title;
                holder.subTitle1 = itemView.subTitle1;
                holder.subTitle2 = itemView.subTitle2;
                holder.thumbnailImage = itemView.imageView;
                holder.moreButton = itemView.moreImageView;

                // The fixed label and the action icon below are set only when the row is created,
                // so recycled rows keep them.
                holder.subTitle2.setText(" YouTube ");

                // The download icon appears only when downloads are allowed and the user is
                // trusted. Every other combination gets the more icon.
                if(AppSettings.getInstance().isDownloadAllowed()) {
                    if(AppSettings.getInstance().isTrustedUser()) {
                        DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_25_download);
                    } else {
                        DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
                    }
                } else {
                    DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
                }
                v.setTag(holder);

            } else {
                v = convertView;
            }

            // Get the data item for this position
            final MusicVideoEntry entry = (MusicVideoEntry)getItem(position);

            // The title is set on every bind. The duration uses the numeric value formatted by
            // DurationFormatter first, then the preformatted text, and finally a fixed fallback.
            holder.nameText.setText(entry.title);

            // Item Duration
            if (entry.duration > 0) {
                holder.subTitle1.setVisibility(View.VISIBLE);
                holder.subTitle1.setText(DurationFormatter.format(entry.duration));
            } else if (!TextUtils.isEmpty(entry.durationText)) {
                holder.subTitle1.setVisibility(View.VISIBLE);
                holder.subTitle1.setText(entry.durationText);
            } else {
                holder.subTitle1.setVisibility(View.VISIBLE);
                holder.subTitle1.setText("Unkown");
            }

            // The placeholder is set before loading so a recycled row does not keep the previous
            // entry's thumbnail. The small thumbnail is tried only when the main URL is empty, and
            // if neither URL is set the placeholder stays.
            holder.thumbnailImage.setTag(position);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnailImage.setImageResource(R.drawable.circle_default_drawable);
            String thumbnailUrl = entry.thumbnailUrl;
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                ImageLoader.getInstance().loadImage(holder.thumbnailImage, thumbnailUrl, R.drawable.circle_default_drawable);
            } else {
                String thumbnailUrlS = entry.smallThumbnailUrl;
                if (!TextUtils.isEmpty(thumbnailUrlS)) {
                    ImageLoader.getInstance().loadImage(holder.thumbnailImage, thumbnailUrlS, R.drawable.circle_default_drawable);
                }
            }

            // The entry and position are captured on each bind, so the listener reports the row's
            // current data, not the row the view was first built for.
            if (holder.moreButton != null) {
                if (clickListener != null) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemButtonClick(entry, position);
                        }
                    });
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    /**
     * Holds a row's child views. nameText and thumbnailImage come from the parent holder.
     */
    public class ViewHolder extends ContactViewHolder {
        public TextView subTitle2;
        public TextView subTitle1;
        public ImageView moreButton;
    }
}
