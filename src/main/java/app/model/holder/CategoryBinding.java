/*
 * Holds either a Comment2 category or a note string, depending on which constructor runs; the
 * field that constructor does not set stays null.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

public class CategoryBinding extends BaseState{
    public Comment2 category;
    public String note;

    public CategoryBinding(boolean enabled, boolean flagged, Comment2 category) {
        super(enabled, flagged);
        this.category = category;
    }

    public Comment2 getCategory() {
        return category;
    }

    public String getNote() {
        return note;
    }

    public CategoryBinding(boolean enabled, boolean flagged, String note) {
        super(enabled, flagged);
        this.note = note;
    }
}
