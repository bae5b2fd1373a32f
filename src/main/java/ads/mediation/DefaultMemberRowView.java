/*
 * Declares no members of its own, so all of its behaviour comes from BaseMemberListFragment.
 */
package ads.mediation;

public class DefaultMemberRowView extends BaseMemberListFragment {

}
