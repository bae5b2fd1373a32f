package ads.mediation;

/**
 * The number of the user's unread notifications, for the tab badges.
 */
public class UserNotificationCountEvent {

    public final int count;

    public UserNotificationCountEvent(int count) {
        this.count = count;
    }
}
