/*
 * Builds the event rows for event lists such as ArtistEventListFragment's. Each row shows an
 * event's title, formatted date, location and like/comment counts, loads its picture, and reports
 * taps on its more button through itemClickListener with the event and its position.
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
import orion.lib.services.event.model.EventEntry;

/**
 * Binds event entries to list item views under an event header.
 */
public class EventListAdapter extends HeaderArrayAdapter<EventEntry> {
    public EventListAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the title for header.
     */
    @Override
    protected String getHeaderTitle() {
        return getContext().getResources().getString(R.string.MainTabFragment_Event);
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        // Holder pattern
        EventViewHolder holder = null;
        if (convertView != null) {
            holder = (EventViewHolder) convertView.getTag();
        }
        // A recycled view without a holder tag is not reused, and a fresh row is inflated instead.
        // The more button's visibility and icon are set only here, once per inflated row.
        if (convertView == null || holder == null) {
            holder = new EventViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_view_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.ListItem_MoreImageView);
            holder.titleView = (TextView) convertView.findViewById(R.id.ListItem_Title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            holder.locationView = (TextView) convertView.findViewById(R.id.ListItem_LocationText);
            holder.likeCommentView = (TextView) convertView.findViewById(R.id.ListItem_LikeCommentText);

            holder.moreButton.setVisibility(View.VISIBLE);
            DrawableHelper.setIcon(getContext(), holder.moreButton, R.drawable.ic_16_more);

            convertView.setTag(holder);
        }
        // Get data and bind it to the views
        final EventEntry event = getItem(position);
        // Each text field is set and shown when it has a value and hidden with GONE otherwise.
        // Both branches are needed because a recycled row still carries the previous event's text
        // and visibility.
        if (!TextUtils.isEmpty(event.title)) {
            holder.titleView.setText(event.title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        if (event.date != null) {
            holder.subtitleView.setText(DateFormatter.format(event.date));
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(event.location)) {
            holder.locationView.setText(event.location);
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            holder.locationView.setVisibility(View.GONE);
        }
        String counts = CountFormatter.formatCountsOf(getContext(), event);
        if (!TextUtils.isEmpty(counts)) {
            holder.likeCommentView.setText(counts);
            holder.likeCommentView.setVisibility(View.VISIBLE);
        } else {
            holder.likeCommentView.setVisibility(View.GONE);
        }

        // The placeholder is set first so a recycled row never keeps the previous event's picture.
        // With no URL it stays, and it is also passed to the loader.
        holder.thumbnail.setImageResource(R.drawable.circle_default_drawable);
        final String imageUrl = event.pictureUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(holder.thumbnail, imageUrl, R.drawable.circle_default_drawable);
        }
        // Rebound on every bind so the listener captures this row's event and position; taps do
        // nothing while itemClickListener is null.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(event, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds view references, stored in the row's tag.
     */
    static class EventViewHolder {
        ImageView thumbnail;
        ImageView moreButton;
        TextView titleView;
        TextView subtitleView;
        TextView locationView;
        TextView likeCommentView;
    }
}
