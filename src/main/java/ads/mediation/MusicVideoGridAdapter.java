/*
 * Binds MusicVideoEntry items to GridViewMVItem cells and extracts the videos for playback.
 * getView recycles cells through a ViewHolder tag, resets the thumbnail to a placeholder, and then
 * loads it from a local file or a remote URL. Each cell's more button reports the item and
 * position to listener, which MusicVideoFragment sets. getVideos rebuilds a typed list from the
 * adapter items for the player events.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import orion.app.R;
import orion.app.ui.common.GridViewMVItem;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class MusicVideoGridAdapter extends BaseListAdapter {

    /**
     * Set by the owning fragment after construction; while it is null, more-button taps are
     * ignored.
     */
    public HeaderArrayAdapter.ItemClickListener listener;

    public class ViewHolder extends ContactViewHolder {
        public ImageView moreImage;
    }

    public MusicVideoGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean hasFooter() {
        // no footer for videos
        return false;
    }

    /**
     * Builds a new list on each call. If a footer were counted, the last position would be
     * dropped; with hasFooter false here, 4 items yield indices 0..3, and items that are not
     * MusicVideoEntry are skipped.
     */
    public ArrayList<MusicVideoEntry> getVideos() {
        ArrayList<MusicVideoEntry> result = new ArrayList<MusicVideoEntry>();
        int count = getCount();
        if (count > 0) {
            if (hasFooter()) {
                count--;
            }
            for (int i = 0; i < count; i++) {
                Object obj = getItem(i);
                if (obj != null && obj instanceof MusicVideoEntry) {
                    result.add((MusicVideoEntry) obj);
                }
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hasFooter() && getItemViewType(position) == TYPE_FOOTER) {
            return getFooterView(parent);
        } else {
            ViewHolder holder = null;
            // A recycled view is reused only if it carries a holder tag; otherwise a fresh cell is
            // built and tagged.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            if (convertView == null || holder == null) {
                holder = new ViewHolder();
                GridViewMVItem mcvItem = new GridViewMVItem(getContext());
                convertView = mcvItem;
                holder.nameText = mcvItem.title;
                holder.thumbnailImage = mcvItem.imageView;
                holder.moreImage = mcvItem.moreImageView;
                convertView.setTag(holder);
            }
            final MusicVideoEntry item = (MusicVideoEntry) getItem(position);
            holder.nameText.setText(item.title);
            // Records the position being bound on the image view before any asynchronous thumbnail
            // load starts.
            holder.thumbnailImage.setTag(position);
            holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Resets to the placeholder first so a recycled cell does not keep showing the
            // previous video's thumbnail.
            holder.thumbnailImage.setImageResource(R.drawable.circle_default_drawable);
            // A positive localId loads the thumbnail from localPath. Otherwise thumbnailUrl is tried,
            // then imageUrl. If both are empty, the placeholder stays.
            if(item.localId > 0) {
                AsyncRunner.execute(new VideoThumbnailTask(holder.thumbnailImage, item.localPath));
            }
            else{
                String uri = item.thumbnailUrl;
                if (!TextUtils.isEmpty(uri))
                    ImageLoader.getInstance().loadImage(holder.thumbnailImage, uri, R.drawable.circle_default_drawable);
                else {
                    uri = item.imageUrl;
                    if (!TextUtils.isEmpty(uri))
                        ImageLoader.getInstance().loadImage(holder.thumbnailImage, uri, R.drawable.circle_default_drawable);
                }
            }
            // A new listener is set on each bind, so it reports this bind's item and position
            // rather than those of a view that was recycled.
            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemMenuClick(item, position);
                }
            });
        }
        return convertView;
    }
}
