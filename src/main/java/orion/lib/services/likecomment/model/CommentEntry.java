package orion.lib.services.likecomment.model;

import ads.mediation.BaseEntry;
import orion.lib.services.user.model.UserEntry;

/**
 * A comment on an object; its author may edit it. The author's row comes with a query that
 * includes "author".
 */
public class CommentEntry extends BaseEntry {

    public String authorId;
    public String text;
    public UserEntry author;

    @Override
    public String getTypeName() {
        return "Comment";
    }
}
