/*
 * Lists one group's memberships filtered by status (joined, invited, requested or blocked), with a
 * search box and status segment for owners and admins. Arguments give the group or just its id
 * plus a starting filter; with only an id, reload first fetches the group, stores it on the
 * fragment and adapter, and reloads again. loadPage either runs a text search through the account
 * service or pages the membership loader by groupId and status. Tapping a member opens a menu of
 * allowed actions; each choice sets pendingAction, then updates status or role or deletes the
 * membership, and success reloads the list.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import orion.app.R;
import orion.app.library.segmentcontrol.SegmentedGroup;
import orion.app.ui.common.BaseListFragment;
import orion.lib.core.SimpleFragmentActivity;
import orion.lib.services.group.model.GroupEntry;
import orion.lib.services.user.model.GroupMembership;
import orion.lib.services.user.model.UserRole;

public class GroupMemberFragment extends BaseListFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener, MemberListAdapter.ActionListener {

    /**
     * Argument key for the starting status filter; when it is missing or null, onActivityCreated
     * falls back to the joined status.
     */
    final public static String FILTER_TYPE = "filterType";

    private EditText searchField;
    private SegmentedGroup roleSegment;

    /**
     * Pages, updates and deletes memberships; it is built in the constructor so it exists before
     * any load, update or delete runs.
     */
    private ServiceQuery memberLoader;

    /**
     * Resolves a role name such as "user" or "group-admin" to a UserRole when promoting or
     * demoting.
     */
    private ServiceQuery roleLoader;
    /**
     * Built lazily by loadGroupById, and used only when the arguments carried an id but no group.
     */
    private ServiceQuery groupLoader;

    /**
     * Built on the first non-empty search and handed to AccountService.initialize before the
     * search call goes out.
     */
    private AccountConfig searchLoader;

    /**
     * Either passed in as an argument or fetched by id, and null until then; onMemberClicked and
     * onAddMember read its owner and admin flags, owner id and id.
     */
    private GroupEntry group = null;
    private String groupId = null;
    private String filterType;
    /**
     * Current search text; when it is non-empty, loadPage searches instead of paging.
     */
    private String searchQuery;
    /**
     * Sent as the "action" field of status and role updates, so each menu choice sets it just
     * before its request.
     */
    private String pendingAction = "join";


    /**
     * Both loaders are built from the shared API client at construction, before any arguments are
     * read.
     */
    public GroupMemberFragment() {
        this.memberLoader = (new MemberListLoaderFactory(AppComponents.getInstance().getApiClient())).create();
        this.roleLoader = (new RoleListLoaderFactory(AppComponents.getInstance().getApiClient())).create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are settled here, ahead of addMemberHeader and the base call, so the header
        // can pick its segment from group, groupId and filterType.
        if (getArguments() != null) {
            this.group = getArguments().getParcelable("groupEntry");
            this.groupId = getArguments().getString("groupId");
            // A group given alone gives its own id, which the member query and search filter on.
            if (this.groupId == null && this.group != null) {
                this.groupId = this.group.id;
            }
            this.filterType = getArguments().getString(FILTER_TYPE);
        }

        // Defaulting to joined means a fragment opened without a filter shows the current members.
        if (this.filterType == null) {
            this.filterType = GroupMembership.STATUS_JOINED_TEXT;
        }

        // addMemberHeader reads group, groupId and filterType, so it runs only after they are
        // settled above.
        addMemberHeader();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The header appears for an owner or admin of a known group, and also when only an id is
     * known, because the owner and admin flags cannot be checked until the group is fetched.
     */
    private void addMemberHeader() {
        if ((this.group != null && (this.group.isAdmin || this.group.isOwner)) || this.group == null && this.groupId != null) {
            // Inflated with no parent and attachToRoot false, because addHeaderView attaches it to
            // the list.
            View header = this.inflater.inflate(R.layout.member_in_group_header, null, false);
            this.listView.addHeaderView(header);
            this.listView.setHeaderDividersEnabled(false);

            this.searchField = (EditText)header.findViewById(R.id.searchEditText);
            // The fragment itself is the text watcher, so each keystroke ends up in onTextChanged,
            // which sets searchQuery and reloads.
            this.searchField.addTextChangedListener(this);

            this.roleSegment = (SegmentedGroup)header.findViewById(R.id.segmentControl);

            RadioButton joined = null;

            // filterType maps to a segment button ignoring case: blocked to button4, requested to
            // button3, invited to button2 and anything else to button1, the reverse of
            // onCheckedChanged.
            if (this.filterType != null) {
                if (this.filterType.equalsIgnoreCase(GroupMembership.STATUS_BLOCKED_TEXT)) {
                    joined = (RadioButton)this.roleSegment.findViewById(R.id.button4);
                }
                else if (this.filterType.equalsIgnoreCase(GroupMembership.STATUS_REQUESTED_TEXT)) {
                    joined = (RadioButton)this.roleSegment.findViewById(R.id.button3);
                }
                else if (this.filterType.equalsIgnoreCase(GroupMembership.STATUS_INVITED_TEXT)) {
                    joined = (RadioButton)this.roleSegment.findViewById(R.id.button2);
                }
                else {
                    joined = (RadioButton)this.roleSegment.findViewById(R.id.button1);
                }
            }
            else {
                joined = (RadioButton)this.roleSegment.findViewById(R.id.button1);
            }

            if (joined != null) {
                joined.setChecked(true);
            }

            // The listener is attached only after the starting button is checked, so that initial
            // check does not fire onCheckedChanged and an extra reload.
            this.roleSegment.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for bus events such as InvitedMemberEvent, paired with the unregister in
        // onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregister(this);

        // searchField exists only when the header was added, hence the null check before hiding
        // the keyboard.
        if (this.searchField != null) {
            hideKeyboard(this.searchField);
        }
    }


    @Override
    protected boolean shouldDelayRefresh() {
        return true;
    }

    @Override
    public String getEmptyMessage() {
        String title = null;

        // A non-empty "title" argument wins; no arguments, or a missing, null or empty title,
        // falls back to the generic member string.
        if (getArguments() != null) {
            title = getArguments().getString("title");

            if (!TextUtils.isEmpty(title)) {
                return title;
            }
            else {
                return getString(R.string.GroupFragment_Member);
            }
        }
        else {
            return getString(R.string.GroupFragment_Member);
        }
    }

    @Override
    protected ArrayAdapter createAdapter() {
        // The existing adapter is returned, so repeated calls keep one MemberListAdapter and the
        // group reference that loadGroupById patches.
        if (this.adapter != null) {
            return this.adapter;
        }

        // The group passed here may still be null; loadGroupById later writes the fetched group
        // into the adapter's group field.
        this.adapter = new MemberListAdapter(this.activity, this.group, this);
        return this.adapter;
    }

    @Override
    protected void reload() {
        // With only an id, the group is fetched first; its callback stores it and calls reload
        // again, which now takes the base branch.
        if (this.group == null && this.groupId != null) {
            loadGroupById(this.groupId);
        }
        else {
            super.reload();
        }
    }

    @Override
    protected void loadPage(int pageNumber) {
        // The loading flag drops any call made while a request is already in flight.
        if (!this.loading) {
            this.loading = true;

            // Non-empty search text runs one account-service search by group, text and status that
            // ignores pageNumber; filteredListCallback then marks the list as ended.
            if (!TextUtils.isEmpty(this.searchQuery)) {
                if (this.searchLoader == null) {
                    this.searchLoader = new AccountConfig(AppComponents.getInstance().getApiClient());
                    AccountService.initialize(this.searchLoader);
                }

                AccountService.getInstance().searchMembers(this.groupId, this.searchQuery, this.filterType, this.filteredListCallback);
            }
            else {
                // The where clause matches groupId and the current status, and user and role are
                // included for each membership, the fields onMemberClicked reads.
                JSONObject whereClause = JsonHelper.create(this.groupId, "groupId");
                JsonHelper.put(whereClause, this.filterType, "status");

                JSONArray includes =  new JSONArray();
                includes.put("user");
                includes.put("role");

                // The 1-based page number becomes an offset: page 1 gives 0, page 3 with pageSize
                // 20 gives 40, and 0 or a negative number also gives 0.
                pageNumber = Math.max(pageNumber - 1, 0) * this.pageSize;

                this.memberLoader.load(pageNumber, this.pageSize, null, whereClause, includes, this.memberListCallback);
            }
        }
    }

    private void loadGroupById(String groupId) {
        // The group loader is built once, on first use.
        if (this.groupLoader == null) {
            this.groupLoader = (new GroupDetailLoader(AppComponents.getInstance().getApiClient())).create();
        }

        JSONArray includes = new JSONArray();
        includes.put("owner");

        // Asks for one group (offset 0, limit 1) whose id matches the encoded id, with its owner
        // included.
        JSONObject where = JsonHelper.create(JsonValueUtils.encode(groupId), "id");

        this.groupLoader.load(0, 1, null, where, includes, new ListCallback<GroupEntry>() {
            @Override
            public void onLoaded(List<GroupEntry> items) {
                if (!CollectionUtils.isEmpty(items)) {
                    // The adapter was created before the group was known, so its group field is
                    // updated here as well.
                    GroupMemberFragment.this.group = items.get(0);

                    if (GroupMemberFragment.this.adapter != null) {
                        ((MemberListAdapter) GroupMemberFragment.this.adapter).group = GroupMemberFragment.this.group;
                    }

                    // group is now non-null, so this reload goes to the base reload instead of
                    // fetching again.
                    reload();
                }
                else {
                    // When no group matches, the load ends with an empty list and group stays
                    // null, so a later reload tries the fetch again.
                    onItemsLoaded(new ArrayList<GroupMembership>());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure is only logged and the list is not updated.
                AppLog.debug("Load group detail has error:" + error);
            }
        });
    }

    /**
     * Does nothing; member taps reach onMemberClicked through the adapter's ActionListener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    //MARK: - ActionListener

    @Override
    public void onAddMember() {
        Intent intent = new Intent(this.activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", AddMemberFragment.class);
        // Opens AddMemberFragment inside a generic host activity, passing the fragment class under
        // "frmtClzz" and the group id.
        intent.putExtra("groupId", this.group.id);

        this.activity.startActivity(intent);
    }

    // MARK: Called when a member row is clicked
    @Override
    public void onMemberClicked(final GroupMembership member) {
        ArrayList<String> more = new ArrayList<>();

        // owner is true only when both ids are non-empty and match ignoring case; that row then
        // gets no demote, block or delete entries.
        String memberId = member.user != null ? member.user.id : null;
        String ownerId = this.group.ownerId;
        boolean owner = !TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(ownerId) && memberId.equalsIgnoreCase(ownerId);

        String status = member.status;
        String userRole = member.role.roleName;

        // For example, a joined admin who is not the owner, seen by the owner, gets Demote, Block
        // and Delete; a requested user gets Approve and Delete.
        if (status != null) {
            if (status.equalsIgnoreCase(GroupMembership.STATUS_JOINED_TEXT) && (this.group.isOwner || this.group.isAdmin)) {
                if (UserRole.isGroupAdmin(userRole)) {
                    if (!owner) {
                        more.add(getString(R.string.Menu_Option_Action_Demote_To_User));
                    }
                }
                else {
                    more.add(getString(R.string.Menu_Option_Action_Promote_Group_Admin));
                }
            }

            if (status.equalsIgnoreCase(GroupMembership.STATUS_BLOCKED_TEXT)) {
                more.add(getString(R.string.Menu_Option_Action_Unblock));
            }
            else if (status.equalsIgnoreCase(GroupMembership.STATUS_REQUESTED_TEXT)) {
                more.add(getString(R.string.Menu_Option_Action_Approve));
            }
            else if (status.equalsIgnoreCase(GroupMembership.STATUS_INVITED_TEXT)) {
                more.add(getString(R.string.Menu_Option_Action_UnInvite));
            }
            else {
                // Any other status, joined included, offers Block unless the row is the owner's.
                if (!owner) {
                    more.add(getString(R.string.Menu_Option_Action_Block));
                }
            }

            if (!owner) {
                more.add(getString(R.string.Delete));
            }
        }

        // No menu opens when nothing was added, as happens with a null status.
        if (more.size() > 0) {
            DialogUtils.showListMenu(activity, more, new DialogUtils.ItemSelectListener() {
                @Override
                public void onItemSelected(String item) {
                    // Choices are matched back by their localized text, so each menu label must be
                    // a distinct string.
                    if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Demote_To_User))) {
                        GroupMemberFragment.this.pendingAction = "demote";
                        changeUserRole(member, "user");
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Promote_Group_Admin))) {
                        GroupMemberFragment.this.pendingAction = "promote";
                        changeUserRole(member, "group-admin");
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Unblock))) {
                        // Unblock and Approve both move the member to joined and differ only in
                        // the pendingAction sent with the update.
                        GroupMemberFragment.this.pendingAction = "unblock";
                        updateUserStatus(member, GroupMembership.STATUS_JOINED_TEXT);
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Approve))) {
                        GroupMemberFragment.this.pendingAction = "approve";
                        updateUserStatus(member, GroupMembership.STATUS_JOINED_TEXT);
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_UnInvite))) {
                        // Un-invite deletes the membership at once, with no confirmation, and
                        // leaves pendingAction unchanged.
                        removeUser(member);
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Menu_Option_Action_Block))) {
                        GroupMemberFragment.this.pendingAction = "block";
                        updateUserStatus(member, GroupMembership.STATUS_BLOCKED_TEXT);
                    }
                    else if (item.equalsIgnoreCase(getString(R.string.Delete))) {
                        // Delete removes the membership only after the user confirms.
                        DialogUtils.showRequireConfirmDeleteMenu(GroupMemberFragment.this.activity, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                removeUser(member);
                            }
                        });
                    }
                }
            });
        }
    }

    private void removeUser(final GroupMembership member) {
        // Deletes by membership id; success reloads the current filter, and errors are only
        // logged.
        this.memberLoader.delete(member.id, new EntryCallback<GroupMembership>() {
            @Override
            public void onSuccess(GroupMembership obj) {
                reload();
			}

            @Override
            public void onError(Throwable error) {
                AppLog.debug("Remove user in group has error:"+ error);
            }
		});
    }

    private void updateUserStatus(final GroupMembership member, final String status) {
        // The update carries the membership id, the new status, pendingAction, the group and user
        // ids and the modified value from the loaded row.
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("id", member.id);
        changes.put("status", status);
        changes.put("action", this.pendingAction);
        changes.put("groupId", member.groupId);
        changes.put("userId", member.userId);
        changes.put("modified", member.modified);

        this.memberLoader.update(changes, new EntryCallback<GroupMembership>() {
            @Override
            public void onSuccess(GroupMembership obj) {
                reload();
            }

            @Override
            public void onError(Throwable error) {
                AppLog.debug("Update user's status has error:"+ error);
            }
        });
    }

    private void changeUserRole(final GroupMembership member, final String role) {
        // The role name is resolved by asking for one role with that name; if nothing matches,
        // nothing is updated.
        JSONObject roleWhere = JsonHelper.create(role, "name");

        this.roleLoader.load(0, 1, null, roleWhere, null, new ListCallback<UserRole>() {
            @Override
            public void onLoaded(List<UserRole> items) {
                if (!CollectionUtils.isEmpty(items)) {
                    updateUserRole(member, items.get(0));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.debug("Update user's status in group has error:"+ error);
            }
        });
    }

    private void updateUserRole(GroupMembership member, UserRole role) {
        // Keeps the current status and changes only roleId, and the action field carries the
        // promote or demote set before changeUserRole.
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("id", member.id);
        changes.put("roleId", role.id);
        changes.put("action", this.pendingAction);
        changes.put("status", member.status);
        changes.put("groupId", member.groupId);
        changes.put("userId", member.userId);
        changes.put("modified", member.modified);

        this.memberLoader.update(changes,  new EntryCallback<GroupMembership>() {
            @Override
            public void onSuccess(GroupMembership obj) {
                reload();
			}

            @Override
            public void onError(Throwable error) {
                AppLog.debug("Upgrade role of user in group has error:"+ error);
            }
        });
    }

    //MARK: - RadioGroup.OnCheckedChangeListener implementations

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids mirror the mapping in addMemberHeader. Every switch reloads from the first page.
        switch (checkedId) {
            case R.id.button1: {
                this.filterType = GroupMembership.STATUS_JOINED_TEXT;
                reload();
            }break;
            case R.id.button2: {
                this.filterType = GroupMembership.STATUS_INVITED_TEXT;
                reload();
            }break;
            case R.id.button3: {
                this.filterType = GroupMembership.STATUS_REQUESTED_TEXT;
                reload();
            }break;
            case R.id.button4: {
                this.filterType = GroupMembership.STATUS_BLOCKED_TEXT;
                reload();
            }break;

            // Any other id leaves the filter and the list untouched.
            default: {

            }break;
        }
    }

    //MARK: - TextWatcher implementations

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke reloads, and the text decides in loadPage whether to search or page;
        // clearing it returns to paged loading.
        this.searchQuery = s.toString();
        reload();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //MARK: - Event bus handlers
    @Subscribe
    public void invitedMemberToGroupActionEvent(InvitedMemberEvent event) {
        //NOTE: Force switch to the Invited view.
        // Without the header (a group the user neither owns nor administers) the list only reloads.
        if (this.roleSegment != null && this.roleSegment.getCheckedRadioButtonId() != R.id.button2) {
            // Checking button2 fires onCheckedChanged, which sets the filter to "invited" and
            // reloads.
            RadioButton button = (RadioButton)this.roleSegment.findViewById(R.id.button2);
            button.setChecked(true);
        }
        else {
            // When Invited is already checked, setChecked would fire no change, so the list is
            // reloaded directly.
            reload();
        }
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Scrolling while the search box has focus hides the keyboard.
        if (this.searchField != null && this.searchField.isFocused()) {
            hideKeyboard(this.searchField);
        }
    }

    //MARK: Callbacks

    private final ListCallback<GroupMembership> memberListCallback = new ListCallback<GroupMembership>() {
        // Hands each page to onItemsLoaded and failures to onError; unlike the search callback, it
        // leaves reachedEnd alone so paging can continue.
        @Override
        public void onLoaded(List<GroupMembership> items) {
            onItemsLoaded(items);
        }

        @Override
        public void onFailure(Throwable error) {
             onError(error);
        }
    };

    private final ListCallback<GroupMembership> filteredListCallback = new ListCallback<GroupMembership>() {
        @Override
        public void onLoaded(List<GroupMembership> items) {
            onItemsLoaded(items);
            // Search ignores paging, so reachedEnd is set after the items are handed over; another
            // page request would only rerun the same search.
            GroupMemberFragment.this.reachedEnd = true;
        }

        @Override
        public void onFailure(Throwable error) {
            onError(error);
        }
    };

}
