/*
 * Lists posts page by page through a ServiceQuery on the "posts" collection, which is built once
 * and reused. Each row shows the caption or title, the date or source name, and a thumbnail. A
 * row's more button passes the post and position to this fragment, which registers itself as the
 * adapter's itemClickListener. A tap on the row itself does nothing. The screen title comes from
 * the "title" argument.
 */
package ads.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.timeline.model.PostEntry;

/**
 * The timeline of one artist: the posts whose root object is the artist of the "toObjectId"
 * argument, newest pages as the list scrolls. The "title" argument names the screen.
 */
public class ArtistTimelineFragment extends PagedListFragment<PostEntry> {

    @Override
    protected ServiceQuery createDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<PostEntry>(AppComponents.getInstance().getApiClient(), "posts", PostEntry.class);
        }
        return dataProvider;
    }

    @Override
    public String getTitle() {
        String title = getArguments() != null ? getArguments().getString("title") : null;
        // A missing or empty "title" argument falls back to the timelines string.
        return !TextUtils.isEmpty(title) ? title : getDefaultTitle();
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Timelines);
    }

    @Override
    protected String getEntryType() {
        return "Post";
    }

    @Override
    protected boolean hasSegmentControl() {
        return false;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            // The cast is needed because adapter is held as an ArrayAdapter. Setting the listener
            // here, once, is what routes more-button taps to this fragment.
            adapter = new PostAdapter(getActivity());
            ((PostAdapter) adapter).itemClickListener = this;
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private static class PostAdapter extends HeaderArrayAdapter<PostEntry> {

        PostAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getHeaderTitle() {
            return getContext().getString(R.string.MainTabFragment_Timelines);
        }

        @Override
        protected View getDataView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when the list has no recycled row to reuse.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.artist_view_item, parent, false);
            }
            final PostEntry post = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.ListItem_Title);
            TextView subtitle = (TextView) convertView.findViewById(R.id.ListItem_Subtitle);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.ListItem_ThumbnailImageView);
            // An empty caption falls back to the title.
            title.setText(!TextUtils.isEmpty(post.caption) ? post.caption : post.title);
            // Without a creation date, the source name shows instead.
            subtitle.setText(post.createdAt != null ? DateFormatter.format(post.createdAt) : post.sourceName);
            // Reset first because a recycled row may still hold the previous post's image; with no
            // image URL the placeholder stays.
            thumbnail.setImageResource(R.drawable.circle_default_drawable);
            String image = !TextUtils.isEmpty(post.thumbUrl) ? post.thumbUrl : post.imageUrl;
            if (!TextUtils.isEmpty(image)) {
                ImageLoader.getInstance().loadImage(thumbnail, image, R.drawable.circle_default_drawable);
            }
            // Set on every bind so the listener holds this row's post and position, not those of
            // the row's earlier use.
            convertView.findViewById(R.id.ListItem_MoreImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemButtonClick(post, position);
                    }
                }
            });
            return convertView;
        }
    }
}
