/*
 * Carries a Comment2 category or a note string; each constructor sets one of the two and leaves
 * the other null.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

public class CategoryNote extends BaseState{
    public Comment2 category;
    public String note;

    public CategoryNote(boolean enabled, boolean flagged, Comment2 category) {
        super(enabled, flagged);
        this.category = category;
    }

    public Comment2 getCategory() {
        return category;
    }

    public String getNote() {
        return note;
    }

    public CategoryNote(boolean enabled, boolean flagged, String note) {
        super(enabled, flagged);
        this.note = note;
    }
}
