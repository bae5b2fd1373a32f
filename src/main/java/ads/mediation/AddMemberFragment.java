/*
 * Lists users from the "users" query in a paged list whose rows toggle a checkmark, and collects
 * the picked users in selected. The invite menu item is enabled only while something is picked.
 * Inviting sends one membership create per picked user and counts the outstanding replies in
 * pendingInvites; when the last one succeeds it posts InvitedMemberEvent and finishes the
 * activity. An error resets the counter and goes to the app's error handler.
 */
package ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import orion.app.R;
import orion.app.ui.common.HeaderArrayAdapter;
import orion.app.ui.common.PagedListFragment;
import orion.lib.core.ErrorHandling;
import orion.lib.services.user.model.GroupMembership;
import orion.lib.services.user.model.UserEntry;

/**
 * Picks users (paged, searchable) and invites them to the group of the "groupId" argument: one
 * membership with status "invited" per user. Afterwards the member list switches to its invited
 * tab (InvitedMemberEvent) and this screen closes.
 */
public class AddMemberFragment extends PagedListFragment<UserEntry> {

    /**
     * Picked users in tap order; matched with contains and remove, so it relies on UserEntry's
     * equality.
     */
    private final ArrayList<UserEntry> selected = new ArrayList<UserEntry>();
    private MenuItem inviteMenuItem;
    /**
     * Replies still outstanding from the last invite; while above zero, a new invite tap is
     * ignored.
     */
    private int pendingInvites;

    @Override
    protected ServiceQuery createDataProvider() {
        // Built once and reused on later calls.
        if (dataProvider == null) {
            dataProvider = new ServiceQuery<UserEntry>(AppComponents.getInstance().getApiClient(), "users", UserEntry.class);
        }
        return dataProvider;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.GroupMember_AddMember);
    }

    @Override
    protected String getEntryType() {
        return "User";
    }

    @Override
    protected boolean applyListPadding() {
        return false;
    }

    @Override
    protected boolean hasSegmentControl() {
        return false;
    }

    @Override
    protected ArrayAdapter createAdapter() {
        if (adapter == null) {
            adapter = new UserAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Rows react through the click listener set on each row in getDataView, so the list's own item
     * click does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.group_invite_member_option_menu, menu);
            // The menu's first item is taken as the invite action and kept for toggle to enable or
            // disable.
            inviteMenuItem = menu.getItem(0);
            inviteMenuItem.setEnabled(!selected.isEmpty());
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.GroupMember_Invite) {
            inviteSelected();
        }
        return false;
    }

    private void toggle(UserEntry user) {
        if (selected.contains(user)) {
            selected.remove(user);
        } else {
            selected.add(user);
        }
        // Redraws the rows so their checkmarks follow the new selection.
        adapter.notifyDataSetChanged();
        if (inviteMenuItem != null) {
            inviteMenuItem.setEnabled(!selected.isEmpty());
        }
    }

    private void inviteSelected() {
        // Missing arguments or an empty group id make the invite a no-op.
        String groupId = getArguments() != null ? getArguments().getString("groupId") : null;
        if (TextUtils.isEmpty(groupId) || selected.isEmpty() || pendingInvites > 0) {
            return;
        }
        // One query object serves every create call of this invite.
        ServiceQuery memberships = new MemberListLoaderFactory(AppComponents.getInstance().getApiClient()).create();
        // Set to the full count before any request goes out, so each reply can count down from it.
        pendingInvites = selected.size();
        // Each picked user gets its own request; for example three picks set pendingInvites to 3
        // and send three creates.
        for (UserEntry user : new ArrayList<UserEntry>(selected)) {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("groupId", groupId);
            values.put("userId", user.id);
            values.put("status", GroupMembership.STATUS_INVITED_TEXT);
            values.put("action", "invite");
            memberships.create(values, new EntryCallback<GroupMembership>() {
                @Override
                public void onSuccess(GroupMembership membership) {
                    onInviteDone();
                }

                @Override
                public void onError(Throwable error) {
                    AppLog.error("Cannot invite member: " + error);
                    // Zero here means later successes of the same batch no longer close the
                    // screen, and since selected is kept, the invite can be tapped again.
                    pendingInvites = 0;
                    ErrorHandling.handler.handle(error);
                }
            });
        }
    }

    private void onInviteDone() {
        // The > 0 check ignores successes that arrive after an error reset; with three invites the
        // count goes 3, 2, 1, 0 and only the reply reaching 0 posts the event.
        if (pendingInvites > 0 && --pendingInvites == 0) {
            EventBus.getInstance().post(new InvitedMemberEvent());
            // The reply can arrive after the fragment has left its activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private class UserAdapter extends HeaderArrayAdapter<UserEntry> {

        UserAdapter(Context context) {
            super(context);
        }

        @Override
        protected boolean hasHeaderRow() {
            return false;
        }

        @Override
        protected String getHeaderTitle() {
            return null;
        }

        @Override
        protected View getDataView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the tag; a new row is inflated only when there
            // is none.
            GroupInviteViewHolder holder = convertView != null ? (GroupInviteViewHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_member_item, parent, false);
                holder = new GroupInviteViewHolder();
                // The whole row is the touch target for toggling.
                holder.clickArea = convertView;
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.InviteItem_Avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.InviteItem_Name);
                holder.statusText = (TextView) convertView.findViewById(R.id.InviteItem_Status);
                holder.actionIcon = (ImageView) convertView.findViewById(R.id.InviteItem_Check);
                convertView.setTag(holder);
            }
            final UserEntry user = getItem(position);
            // Falls back to the id when the user has no display name.
            holder.nameText.setText(!TextUtils.isEmpty(user.displayName) ? user.displayName : user.id);
            holder.statusText.setText(user.country);
            // Reset before loading because a recycled row may still show another user's avatar.
            holder.avatarImage.setImageResource(R.drawable.circle_default_drawable);
            if (!TextUtils.isEmpty(user.avatarUrl)) {
                ImageLoader.getInstance().loadImage(holder.avatarImage, user.avatarUrl, R.drawable.circle_default_drawable);
            }
            // INVISIBLE keeps the names aligned whether or not a row is picked.
            holder.actionIcon.setVisibility(selected.contains(user) ? View.VISIBLE : View.INVISIBLE);
            // Set on every bind so the listener toggles the user now in this row, not the one it
            // showed before.
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(user);
                }
            });
            return convertView;
        }
    }
}
