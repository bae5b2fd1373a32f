/*
 * Feeds a list with one header row for the video currently in VideoPlaybackService, followed by
 * one row per queued entry. Position 0 is the header and each later position p shows list item p -
 * 1, while an empty list shows no rows at all, header included. The header binds from the
 * service's current entry rather than the list, and keeps its download button in a field so
 * updateDownloadButton can refresh it later. Clicks on like, comment, more and download go, with
 * the bound entry, to the public listener when it is set.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import orion.app.R;
import orion.app.player.video.service.VideoPlaybackService;
import orion.lib.services.musicvideo.model.MusicVideoEntry;

public class VideoQueueAdapter extends ArrayAdapter<MusicVideoEntry> {

    private final Context context;

    /**
     * View type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1,
     * that is 0 and 1.
     */
    private final int headerViewType = 0;
    private final int itemViewType = 1;

    public VideoQueueAdapter(Context context, List<MusicVideoEntry> list) {
        super(context, R.layout.music_video_view_item, list);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The header is added only when there is at least one entry: 3 entries give 4 rows, and 0
        // entries give 0.
        int count = super.getCount();
        if (count > 0) {
            ++count; // + 1 for Header View
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header rows and item rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerViewType : itemViewType;
    }

    /**
     * The button is visible only when downloads are allowed, a current entry exists with no local
     * path, and the user is trusted. Before any header has been inflated, this does nothing.
     */
    public void updateDownloadButton() {
        if (downloadButton != null) {
            if (!AppSettings.getInstance().isDownloadAllowed()) {
                downloadButton.setVisibility(View.GONE);
            } else {
                MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
                if (entry != null && TextUtils.isEmpty(entry.localPath)) {
                    if (AppSettings.getInstance().isTrustedUser())
                        downloadButton.setVisibility(View.VISIBLE);
                    else
                        downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == headerViewType) {
            return getHeaderView(convertView, parent);
        } else {
            // Shifts past the header, so position 1 shows list item 0.
            return getItemView(position - 1, convertView, parent);
        }
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        View view;
        // Views and icons are set up only on first inflation; recycled headers reuse the holder
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            view = LayoutInflater.from(context)
                    .inflate(R.layout.music_video_header_item, parent, false);
            viewHolder.titleView = (TextView) view.findViewById(R.id.MusicNowPlaying_SongTitle);
            viewHolder.likeCountView = (TextView) view.findViewById(R.id.ShareTextControl_LikeTextView);

            viewHolder.downloadButton = (ImageButton)view.findViewById(R.id.download);
            DrawableHelper.setIcon(context, viewHolder.downloadButton, R.drawable.ic_25_download);
            // Kept outside the holder so that updateDownloadButton can reach the most recently
            // inflated header's button.
            downloadButton = viewHolder.downloadButton;
            viewHolder.likeButton = (ImageView) view.findViewById(R.id.ShareControl_LikeImageView);
            DrawableHelper.setIcon(context, viewHolder.likeButton, R.drawable.ic_16_like);
            viewHolder.commentButton = (ImageView) view.findViewById(R.id.ShareControl_CommentImageView);
            DrawableHelper.setIcon(context, viewHolder.commentButton, R.drawable.ic_16_comment);
            viewHolder.moreButton = (ImageView) view.findViewById(R.id.ShareControl_MoreImageView);
            DrawableHelper.setIcon(context, viewHolder.moreButton, R.drawable.ic_16_more);

            View shareControlView = view.findViewById(R.id.MusicNowPlaying_BottomControlContainer);
            // Share controls show unless the minimal layout is on, and are hidden again for the
            // YouTubeDL and football layouts.
            shareControlView.setVisibility(AppSettings.getInstance().isMinimalLayout() ? View.GONE : View.VISIBLE);

            if (AppSettings.getInstance().isYouTubeDLLayout() || AppSettings.getInstance().isFootballLayout()) {
                shareControlView.setVisibility(View.GONE);
            }

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (HeaderViewHolder) view.getTag();
        }

        // The header is rebound on every call from the service's current entry, which must be
        // non-null because its fields are read directly.
        final MusicVideoEntry entry = VideoPlaybackService.getInstance().getCurrentEntry();
        viewHolder.titleView.setText(entry.title);
        DrawableHelper.setToggleIcon(context, viewHolder.likeButton, R.drawable.ic_16_like, entry.liked, false);
        // An empty count text hides the count view, so a recycled header does not keep stale
        // counts.
        String likeText = CountFormatter.formatCounts(context, entry.likesCount, entry.commentCount, entry.viewCount);
        if (!TextUtils.isEmpty(likeText)) {
            viewHolder.likeCountView.setText(likeText);
            viewHolder.likeCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.likeCountView.setVisibility(View.GONE);
        }
        // Listeners are reattached on each bind so clicks report the entry bound now. listener is
        // read at click time, so it can be assigned after the view exists.
        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLikeClicked(entry);
            }
        });
        viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCommentClicked(entry);
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClicked(entry);
            }
        });

        // Refreshes the button through the shared field, then wires the click for the entry bound
        // here.
        if (viewHolder.downloadButton != null) {
            updateDownloadButton();

            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDownloadClicked(entry);
                }
            });
        }
        return view;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        View view;
        // A recycled view is reused only when its tag holds an item holder; otherwise a fresh row
        // is inflated.
        ItemViewHolder tagViewHolder = (convertView != null) ? (ItemViewHolder) convertView.getTag() : null;
        if (convertView == null || !(tagViewHolder instanceof ItemViewHolder)) {
            viewHolder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.music_video_view_item, parent, false);
            viewHolder.thumbnailView = (ImageView) view.findViewById(R.id.ListItem_ThumbnailImageView);
            viewHolder.moreButton = (ImageView) view.findViewById(R.id.ListItem_MoreImageView);
            viewHolder.titleView = (TextView) view.findViewById(R.id.ListItem_Title);
            viewHolder.subtitleView = (TextView) view.findViewById(R.id.ListItem_Subtitle);
            viewHolder.moreButton.setVisibility(AppSettings.getInstance().isMinimalLayout() ? View.GONE : View.VISIBLE);
            DrawableHelper.setIcon(getContext(), viewHolder.moreButton, R.drawable.ic_16_more);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = tagViewHolder;
        }
        final MusicVideoEntry entry = getItem(position);
        viewHolder.thumbnailView.setTag(position);
        viewHolder.titleView.setText(entry.title);
        // The subtitle prefers the formatted duration when it is above zero, then the entry's
        // subtitle text, and otherwise hides the view; a duration of 0 with an empty subtitle
        // hides it.
        if (entry.duration > 0) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(DurationFormatter.format(entry.duration));
        } else if (!TextUtils.isEmpty(entry.subtitle)) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(entry.subtitle);
        } else {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        // Set thumbnail view
        viewHolder.thumbnailView.setImageResource(R.drawable.circle_default_drawable);
        // The placeholder set just above keeps a recycled row from showing its previous image.
        // Entries with localId above zero get a thumbnail from their local file. Others load
        // imageUrl, fall back to thumbnailUrl, and keep the placeholder when both are empty.
        if (entry.localId > 0) {
            AsyncRunner.execute(new VideoThumbnailTask(viewHolder.thumbnailView, entry.localPath), new Void[0]);
        } else {
            String imageUrl = entry.imageUrl;
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().loadImage(viewHolder.thumbnailView, imageUrl, R.drawable.circle_default_drawable);
            } else {
                String thumbUrl = entry.thumbnailUrl;
                if (!TextUtils.isEmpty(thumbUrl)) {
                    ImageLoader.getInstance().loadImage(viewHolder.thumbnailView, thumbUrl, R.drawable.circle_default_drawable);
                }
            }
        }
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClicked(entry);
            }
        });
        return view;
    }

    /**
     * Holders cache a row's child views on the view tag, so rebinding skips findViewById.
     */
    class HeaderViewHolder {
        TextView titleView;
        TextView likeCountView;
        ImageButton downloadButton;
        ImageView likeButton;
        ImageView commentButton;
        ImageView moreButton;
    }

    static class ItemViewHolder {
        ImageView thumbnailView;
        ImageView moreButton;
        TextView titleView;
        TextView subtitleView;
    }

    ImageButton downloadButton;

    /**
     * Callbacks for header and row actions, each given the entry bound to the clicked row.
     */
    public interface MusicVideoActionListener {
        void onMoreClicked(MusicVideoEntry musicVideoEntry);
        void onLikeClicked(MusicVideoEntry musicVideoEntry);
        void onCommentClicked(MusicVideoEntry musicVideoEntry);
        void onDownloadClicked(MusicVideoEntry video);
    }

    /**
     * Null is allowed: every click handler checks it and ignores the click when it is unset.
     */
    public MusicVideoActionListener listener;

}
