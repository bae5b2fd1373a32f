/*
 * Detail screen for one post: it supplies a query over the "posts" collection, names the argument
 * keys showOrLoad reads, and maps post fields to the title, text and image shown.
 */
package ads.mediation;

import android.os.Bundle;
import android.text.TextUtils;

import orion.lib.services.timeline.model.PostEntry;

/**
 * One post, given as "postEntry" (from a list) or only as "postId" (from a push).
 */
public class PostDetailFragment extends EntryDetailFragment<PostEntry> {

    @Override
    protected ServiceQuery createQuery() {
        return new ServiceQuery<PostEntry>(AppComponents.getInstance().getApiClient(), "posts", PostEntry.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showOrLoad("postEntry", "postId");
    }

    @Override
    protected void bindEntry(PostEntry post) {
        // A null or empty title falls back to caption, and an empty description falls back to
        // link; title "" with caption "Hi" shows "Hi".
        String title = !TextUtils.isEmpty(post.title) ? post.title : post.caption;
        String text = !TextUtils.isEmpty(post.description) ? post.description : post.link;
        show(title, text, post.imageUrl);
    }
}
