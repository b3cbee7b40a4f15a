/*
 * Result holder for a page of comments: the two BaseState flags, the Comment2 list and an overall
 * count that is kept apart from the list's own size.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

import java.util.List;

public class CommentListResult extends BaseState {
    public List<Comment2> list;
    /** The count of all comments ("all_num"). */
    public int total;

    /**
     * Leaves list null.
     */
    public CommentListResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * The total is stored as given and is not checked against list.size().
     */
    public CommentListResult(boolean enabled, boolean flagged, List<Comment2> list, int total) {
        super(enabled, flagged);
        this.list = list;
        this.total = total;
    }

    public List<Comment2> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
