/*
 * Result holder that pairs the two BaseState flags with either a message text or a Comment2. Which
 * of the two is filled depends on the constructor used, and the other is left unset.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

public class AddCommentResult extends BaseState {
    public Comment2 comment;

    /**
     * The failure message goes to text; comment stays null.
     */
    public AddCommentResult(boolean enabled, boolean flagged, String text) {
        super(enabled, flagged, text);
    }

    public AddCommentResult(boolean enabled, boolean flagged, Comment2 comment) {
        super(enabled, flagged);
        this.comment = comment;
    }

    public Comment2 getComment() {
        return comment;
    }
}
