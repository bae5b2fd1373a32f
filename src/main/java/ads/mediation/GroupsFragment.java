/*
 * Gives PagedListFragment a group query built by GroupDetailLoader, and rows showing each group's
 * label and image. A tap starts SimpleFragmentActivity hosting GroupDetailFragment, passing the
 * group both whole and by id.
 */
package ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import orion.app.R;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.group.model.GroupEntry;

/**
 * The groups (fan clubs) the backend holds. A tap opens GroupDetailFragment for the group.
 */
public class GroupsFragment extends PagedListFragment<GroupEntry> {

    @Override
    protected ServiceQuery createDataProvider() {
        // Built once, and later calls return the same query.
        if (dataProvider == null) {
            dataProvider = new GroupDetailLoader(AppComponents.getInstance().getApiClient()).create();
        }
        return dataProvider;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.MainTabFragment_FC);
    }

    @Override
    protected String getEntryType() {
        return "Group";
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new GroupListAdapter(activity);
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = getListItem(position);
        // Only GroupEntry items open a detail screen; anything else at that position is ignored.
        if (item instanceof GroupEntry) {
            GroupEntry group = (GroupEntry) item;
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            intent.putExtra("frmtClzz", GroupDetailFragment.class);
            intent.putExtra("groupEntry", group);
            // Sending the id too lets the detail screen load the group when the whole entry is
            // missing from the arguments.
            intent.putExtra("groupId", group.id);
            startActivity(intent);
        }
    }

    static class GroupListAdapter extends EntryListAdapter<GroupEntry> {

        GroupListAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getTitle(GroupEntry item) {
            return item.getLabel();
        }

        @Override
        protected String getSubtitle(GroupEntry item) {
            // Groups have no subtitle. A null subtitle makes EntryListAdapter hide that view.
            return null;
        }

        @Override
        protected String getImageUrl(GroupEntry item) {
            return item.imageUrl;
        }
    }
}
