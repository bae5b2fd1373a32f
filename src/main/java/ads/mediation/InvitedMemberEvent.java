package ads.mediation;

/**
 * Members have been invited to a group; the group's member list shows the invited ones.
 */
public class InvitedMemberEvent {
}
