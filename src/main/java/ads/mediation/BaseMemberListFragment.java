package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import orion.app.ui.common.BaseListFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.group.model.GroupEntry;
import orion.lib.services.user.model.GroupMembership;

/**
 * The joined members of a group ("groupEntry" or "groupId" argument), page by page, with the add
 * row that opens AddMemberFragment. Rows only show the members; GroupMemberFragment manages them.
 */
public class BaseMemberListFragment extends BaseListFragment implements MemberListAdapter.ActionListener {

    protected GroupEntry group;
    protected String groupId;
    protected ServiceQuery<GroupMembership> memberLoader;

    private final ListCallback<GroupMembership> membersCallback = new ListCallback<GroupMembership>() {
        @Override
        public void onLoaded(List<GroupMembership> items) {
            onItemsLoaded(items);
        }

        @Override
        public void onFailure(Throwable error) {
            onError(error);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getArguments() != null) {
            group = getArguments().getParcelable("groupEntry");
            groupId = group != null ? group.id : getArguments().getString("groupId");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new MemberListAdapter(activity, group, this);
        }
        return adapter;
    }

    @Override
    protected void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        if (memberLoader == null) {
            memberLoader = new MemberListLoaderFactory(AppComponents.getInstance().getApiClient()).create();
        }
        JSONObject where = JsonHelper.create(groupId, "groupId");
        JsonHelper.put(where, GroupMembership.STATUS_JOINED_TEXT, "status");
        JSONArray includes = new JSONArray();
        includes.put("user");
        includes.put("role");
        int offset = Math.max(page - 1, 0) * pageSize;
        memberLoader.find(offset, pageSize, null, where, includes, membersCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAddMember() {
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.EXTRA_FRAGMENT_CLASS, AddMemberFragment.class);
        intent.putExtra("groupId", groupId);
        activity.startActivity(intent);
    }

    @Override
    public void onMemberClicked(GroupMembership member) {
    }
}
