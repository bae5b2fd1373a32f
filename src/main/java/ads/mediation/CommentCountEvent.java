package ads.mediation;

/**
 * A comment was added to (increment) or removed from the entry of this type and id.
 */
public class CommentCountEvent {

    public final String id;
    public final String type;
    public final boolean increment;

    public CommentCountEvent(String id, String type, boolean increment) {
        this.id = id;
        this.type = type;
        this.increment = increment;
    }
}
