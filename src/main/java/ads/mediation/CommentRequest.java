package ads.mediation;

import android.app.Activity;

/**
 * Posted on the EventBus when the user asks to comment on an object, given by its type and id.
 * showKeyboard asks the comment screen to focus its input at once.
 */
// Nothing in this program subscribes: the comment screen that would list and post the
// "comments" rows of (type, id) is not part of it.
public class CommentRequest {
    public final Activity activity;
    public final String type;
    public final String id;
    public final boolean showKeyboard;

    public CommentRequest(Activity activity, String type, String id, boolean showKeyboard) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.showKeyboard = showKeyboard;
    }
}
