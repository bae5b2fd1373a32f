/*
 * Draws a group's member rows on top of HeaderArrayAdapter: hasHeaderRow and createHeaderView
 * supply the add-member row, and getDataView supplies each member row. Both depend on canManage,
 * read from the public group field on every call, so assigning another group changes who gets the
 * header and the menus the next time rows are drawn. Clicks go to the ActionListener given to the
 * constructor; with a null listener they do nothing.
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
import orion.lib.services.group.model.GroupEntry;
import orion.lib.services.user.model.GroupMembership;
import orion.lib.services.user.model.UserRole;

/**
 * Rows of a group's members: avatar, name, role and a menu button. The owner and the admins of
 * the group also get an "add member" row on top and the menu on every row.
 */
public class MemberListAdapter extends HeaderArrayAdapter<GroupMembership> {

    /**
     * onAddMember comes from the header row, onMemberClicked from a row's menu icon.
     */
    public interface ActionListener {
        void onAddMember();

        void onMemberClicked(GroupMembership member);
    }

    public GroupEntry group;
    private final ActionListener listener;

    public MemberListAdapter(Context context, GroupEntry group, ActionListener listener) {
        super(context);
        this.group = group;
        this.listener = listener;
    }

    /**
     * False when no group is set; otherwise true for the group's owner or an admin.
     */
    protected boolean canManage() {
        return group != null && (group.isOwner || group.isAdmin);
    }

    @Override
    protected boolean hasHeaderRow() {
        return canManage();
    }

    @Override
    protected String getHeaderTitle() {
        return getContext().getString(R.string.GroupMember_AddMember);
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.group_view_create_item, parent, false);
        ((ImageView) view.findViewById(R.id.GroupItem_ThumbnailImageView))
                .setImageDrawable(DrawableHelper.getTintedDrawable(getContext(), R.drawable.ic_25_group));
        ((TextView) view.findViewById(R.id.GroupItem_Title)).setText(getHeaderTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMember();
                }
            }
        });
        return view;
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses the holder kept in its tag; with no view or no holder a new row is
        // inflated and its child views are cached in the tag, so later binds skip the lookups.
        MemberViewHolder holder = convertView != null ? (MemberViewHolder) convertView.getTag() : null;
        if (holder == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_list_item, parent, false);
            holder = new MemberViewHolder();
            holder.rootView = convertView;
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.MemberItem_Avatar);
            holder.titleText = (TextView) convertView.findViewById(R.id.MemberItem_Title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.MemberItem_Subtitle);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.MemberItem_Badge);
            holder.menuIcon = (ImageView) convertView.findViewById(R.id.MemberItem_Menu);
            convertView.setTag(holder);
        }

        final GroupMembership member = getItem(position);
        // The title falls back to userId when the membership has no user or the display name is
        // empty.
        String name = member.user != null ? member.user.displayName : null;
        holder.titleText.setText(!TextUtils.isEmpty(name) ? name : member.userId);

        String roleName = member.role != null ? member.role.roleName : null;
        // The owner is matched on the group's ownerId against the member's user id, ignoring case,
        // so "AB12" and "ab12" count as the same.
        boolean owner = group != null && member.user != null && !TextUtils.isEmpty(group.ownerId)
                && group.ownerId.equalsIgnoreCase(member.user.id);
        // The owner text wins over the admin text, so an owner who also holds the admin role shows
        // as owner; anyone else shows member.status.
        String subtitle = owner ? UserRole.UPPERCASE_OWNER_TEXT
                : UserRole.isGroupAdmin(roleName) ? UserRole.UPPERCASE_GROUP_ADMIN_TEXT : member.status;
        holder.subtitleText.setText(subtitle);
        // The badge shows for the owner and for group admins alike.
        holder.badgeImage.setVisibility(owner || UserRole.isGroupAdmin(roleName) ? View.VISIBLE : View.GONE);

        // The default avatar is set first so a recycled row never keeps the previous member's
        // picture.
        holder.avatarImage.setImageResource(R.drawable.circle_default_drawable);
        if (member.user != null && !TextUtils.isEmpty(member.user.avatarUrl)) {
            ImageLoader.getInstance().loadImage(holder.avatarImage, member.user.avatarUrl, R.drawable.circle_default_drawable);
        }

        holder.menuIcon.setVisibility(canManage() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, even when the icon is hidden, capturing this
        // position's member so a recycled row reports the member it now shows.
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClicked(member);
                }
            }
        });
        return convertView;
    }
}
