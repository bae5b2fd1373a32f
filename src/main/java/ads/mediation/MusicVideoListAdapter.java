/*
 * Renders music video rows in a list that can end with a footer row. getView sends footer
 * positions to the base class's footer view and every other position to getDataView, which binds a
 * recycled or freshly inflated row through a ViewHolder. For a video on the device, the thumbnail
 * comes from a background task reading its file; otherwise ImageLoader loads it from the full or
 * the small thumbnail URL. getVideos returns the data items as a plain list.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

/**
 * Music video rows: thumbnail (from the file for a video on the device, else the thumbnail URL),
 * title, duration and a more button. The more button tells `listener` (item menu) or, when only
 * that is set, `clickListener`.
 */
public class MusicVideoListAdapter extends BaseListAdapter {

    /** Told when a row's more button is tapped. */
    public HeaderArrayAdapter.ItemClickListener listener;

    public MusicVideoListAdapter(Context context) {
        super(context);
    }

    /** The videos in list order, the footer left out. */
    public ArrayList<MusicVideoEntry> getVideos() {
        // Only the first getDataCount positions are walked, and the instanceof check skips
        // anything that is not a video, so the footer never lands in the result.
        ArrayList<MusicVideoEntry> result = new ArrayList<MusicVideoEntry>();
        for (int i = 0; i < getDataCount(); i++) {
            Object item = getItem(i);
            if (item instanceof MusicVideoEntry) {
                result.add((MusicVideoEntry) item);
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            return getFooterView(parent);
        }
        return getDataView(position, convertView, parent);
    }

    protected View getDataView(final int position, View convertView, ViewGroup parent) {
        // A convertView with no holder tag is treated as absent, and a fresh row is inflated.
        ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : null;
        if (convertView == null || holder == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mv_list_view_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.title = (TextView) convertView.findViewById(R.id.ListItem_Title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.ListItem_Subtitle2);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
            // The more icon is set once for each inflated row, not on every bind.
            DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);
            convertView.setTag(holder);
        }

        // The cast relies on each non-footer position holding a MusicVideoEntry.
        final MusicVideoEntry entry = (MusicVideoEntry) getItem(position);
        holder.title.setText(entry.title);

        // A positive duration is formatted; zero or a negative value falls back to the server's
        // durationText.
        if (entry.duration > 0) {
            holder.subtitle.setText(DurationFormatter.format(entry.duration));
        } else {
            holder.subtitle.setText(entry.durationText);
        }
        holder.subtitle2.setText(entry.subtitle);
        // GONE rather than INVISIBLE, so rows without a second subtitle collapse.
        holder.subtitle2.setVisibility(TextUtils.isEmpty(entry.subtitle) ? View.GONE : View.VISIBLE);

        // The placeholder goes first, so a recycled row never shows the previous video's image.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
        // A video on the device (positive localId) takes priority over both URLs, and its
        // thumbnail is built on AsyncRunner from localPath; with no local id and no URL the
        // placeholder stays.
        if (entry.localId > 0) {
            AsyncRunner.execute(new VideoThumbnailTask(holder.thumbnail, entry.localPath));
        } else if (!TextUtils.isEmpty(entry.thumbnailUrl)) {
            ImageLoader.getInstance().loadImage(holder.thumbnail, entry.thumbnailUrl, R.drawable.circle_default_drawable);
        } else if (!TextUtils.isEmpty(entry.smallThumbnailUrl)) {
            ImageLoader.getInstance().loadImage(holder.thumbnail, entry.smallThumbnailUrl, R.drawable.circle_default_drawable);
        }

        // The button shows when either listener is set, and it is hidden again if a row is rebound
        // after both are cleared.
        holder.moreButton.setVisibility(listener != null || clickListener != null ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener takes precedence: with both set, only onItemMenuClick fires. Both
                // fields are read at click time, not at bind time.
                if (listener != null) {
                    listener.onItemMenuClick(entry, position);
                } else if (clickListener != null) {
                    clickListener.onItemButtonClick(entry, position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        TextView subtitle2;
        ImageView moreButton;
    }
}
