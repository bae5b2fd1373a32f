package ads.mediation;

import android.app.Activity;
import android.content.Intent;

import orion.lib.core.SimpleFragmentActivity;

/**
 * Posted on the EventBus when the user asks to comment on an object, given by its type and id.
 * showKeyboard asks the comment screen to focus its input at once. open() shows that screen.
 */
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

    public void open() {
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("frmtClzz", CommentFragment.class);
        intent.putExtra("toObjectId", id);
        intent.putExtra("objectType", type);
        intent.putExtra("showKeyboard", showKeyboard);
        activity.startActivity(intent);
    }
}
