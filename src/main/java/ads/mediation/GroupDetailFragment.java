package ads.mediation;

/**
 * One group, opened with "groupEntry" or only its "groupId" (a push, a tap in GroupsFragment): the
 * group is loaded by id when needed and its members are listed.
 */
public class GroupDetailFragment extends GroupMemberFragment {
}
