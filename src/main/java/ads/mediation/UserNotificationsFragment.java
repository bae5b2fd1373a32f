/*
 * Pages through the backend's "userNotifications" collection, keeping only the current user's
 * entries for this app, newest first, and shows them with the feed's post rows. loadPage builds
 * the filter from UserSession and AppSettings on each call and hands the results to the base's
 * listCallback. createDataProvider makes the ServiceQuery once and reuses it.
 */
package ads.mediation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.services.timeline.model.PostEntry;

/**
 * The signed-in user's notifications (collection "userNotifications", rows shaped as posts),
 * newest first. A tap opens the notification in PostDetailFragment.
 */
public class UserNotificationsFragment extends PagedListFragment<PostEntry> {

    @Override
    protected ServiceQuery createDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<PostEntry>(AppComponents.getInstance().getApiClient(), "userNotifications", PostEntry.class);
        }
        return dataProvider;
    }

    @Override
    protected boolean hasSearchHeader() {
        return false;
    }

    @Override
    protected ArrayList<String> getSortOrders() {
        // A new list is built on every call, holding a single sort by createdAt, newest first.
        ArrayList<String> sortOrders = new ArrayList<String>();
        sortOrders.add("createdAt DESC");
        return sortOrders;
    }

    @Override
    protected void loadPage(int page) {
        if (!loading) {
            loading = true;
            // The offset follows the usual page rule: page 2 with pageSize 20 gives offset 20, and
            // page 0 or below gives 0.
            int offset = Math.max(page - 1, 0) * pageSize;
            // The filter matches both userId and appId. It is read from UserSession on every load,
            // so the next page follows whoever is signed in at that moment.
            JSONObject where = JsonHelper.put(JsonHelper.create(UserSession.getInstance().getUserId(), "userId"),
                    AppSettings.getInstance().getAppId(), "appId");
            createDataProvider().load(offset, pageSize, getSortOrders(), where, listCallback);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_Notifications);
    }

    @Override
    protected String getEntryType() {
        return "Notification";
    }

    @Override
    protected boolean applyListPadding() {
        // Notifications carry no like state to load.
        return false;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            // Notifications arrive as PostEntry, so the feed's post row adapter can show them.
            adapter = new FeedFragment.PostListAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted from the position first, and only a PostEntry opens a post.
        Object item = getItemAt(position - listView.getHeaderViewsCount());
        if (item instanceof PostEntry) {
            FeedFragment.openPost(getActivity(), (PostEntry) item);
        }
    }
}
