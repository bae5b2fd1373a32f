package ads.mediation;

/**
 * The number of unread notifications of the user.
 */
public class NotificationCountResult extends BaseEntry {
    public int count;
}
