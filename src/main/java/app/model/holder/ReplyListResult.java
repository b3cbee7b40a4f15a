/*
 * Result holder that pairs the two BaseState flags with a Comment2 list and the int that ties that
 * list to one comment.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

import java.util.List;

public class ReplyListResult extends BaseState {
    public List<Comment2> list;
    /** The id of the comment the replies belong to. */
    public int sortIndex;

    /**
     * Leaves list null.
     */
    public ReplyListResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public ReplyListResult(boolean enabled, boolean flagged, List<Comment2> list, int sortIndex) {
        super(enabled, flagged);
        this.list = list;
        this.sortIndex = sortIndex;
    }

    public List<Comment2> getList() {
        return list;
    }

    /**
     * Returns 0 after the two-flag constructor, since sortIndex is then never assigned.
     */
    public int getSortIndex() {
        return sortIndex;
    }
}
