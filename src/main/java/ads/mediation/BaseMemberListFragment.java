package ads.mediation;

/**
 * The members of a group ("groupEntry" or "groupId" argument): the group member screen under the
 * name DefaultMemberRowView extends.
 */
public class BaseMemberListFragment extends GroupMemberFragment {
}
