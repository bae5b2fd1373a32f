package ads.mediation;

import android.text.TextUtils;

/**
 * Who may change a comment: only its author.
 */
public class CommentPermissions {

    public static boolean canEdit(String authorId) {
        String userId = UserSession.getInstance().getUserId();
        return !TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(userId) && authorId.equalsIgnoreCase(userId);
    }
}
