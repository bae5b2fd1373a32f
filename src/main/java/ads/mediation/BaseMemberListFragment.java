package ads.mediation;

/**
 * The members of a group ("groupEntry" or "groupId" argument): the group member screen under the
 * name DefaultMemberListFragment extends.
 */
public class BaseMemberListFragment extends GroupMemberFragment {
}
