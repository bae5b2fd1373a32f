/*
 * Gives PagedListFragment a query over the "posts" collection and an adapter for post rows. A tap
 * goes through openPost, which starts SimpleFragmentActivity with PostDetailFragment as the
 * fragment class and the post passed both whole and by id.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.timeline.model.PostEntry;

/**
 * The timeline: the posts the backend holds, a page at a time. A tap opens the post in
 * PostDetailFragment.
 */
public class FeedFragment extends PagedListFragment<PostEntry> {

    @Override
    protected ServiceQuery createDataProvider() {
        // Created once and then reused, so every page comes from the same query object.
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<PostEntry>(AppComponents.getInstance().getApiClient(), "posts", PostEntry.class);
        }
        return dataProvider;
    }

    @Override
    protected String getDefaultTitle() {
        // The title's text resource depends on the app's limited-access setting.
        return getString(AppSettings.getInstance().isLimitedAccess() ? R.string.MainTabFragment_Timelines : R.string.MainTabFragment_Feeds);
    }

    @Override
    protected String getEntryType() {
        return "Post";
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new PostListAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Anything other than a PostEntry at that position is ignored.
        Object item = getListItem(position);
        if (item instanceof PostEntry) {
            openPost(getActivity(), (PostEntry) item);
        }
    }

    static void openPost(Activity activity, PostEntry post) {
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", PostDetailFragment.class);
        // Passing the id as well lets a detail screen built on showOrLoad load the post when the
        // parcelable is absent.
        intent.putExtra("postEntry", post);
        intent.putExtra("postId", post.id);
        activity.startActivity(intent);
    }

    /**
     * A post row: its title (or caption), its description and its image.
     */
    static class PostListAdapter extends EntryListAdapter<PostEntry> {

        PostListAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getTitle(PostEntry item) {
            // A null or empty title falls back to the caption. For example, a title "" with
            // caption "Hello" shows "Hello".
            return !TextUtils.isEmpty(item.title) ? item.title : item.caption;
        }

        @Override
        protected String getSubtitle(PostEntry item) {
            return item.description;
        }

        @Override
        protected String getImageUrl(PostEntry item) {
            // The thumbnail is preferred, and the full image URL is used only when there is none.
            return !TextUtils.isEmpty(item.thumbUrl) ? item.thumbUrl : item.imageUrl;
        }
    }
}
