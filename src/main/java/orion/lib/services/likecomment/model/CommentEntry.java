package orion.lib.services.likecomment.model;

import ads.mediation.BaseEntry;

/**
 * A comment on an object; its author may edit it.
 */
public class CommentEntry extends BaseEntry {

    public String authorId;

    @Override
    public String getTypeName() {
        return "Comment";
    }
}
