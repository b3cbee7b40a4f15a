/*
 * Holds a list of Comment2 categories and an int index alongside the BaseState flags.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

import java.util.List;

public class CategoryIndexHolder extends BaseState{
    public List<Comment2> categories;
    public int index;

    /**
     * Leaves categories null and index at zero.
     */
    public CategoryIndexHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public List<Comment2> getCategories() {
        return categories;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Index is stored unchecked, so it may fall outside the list's bounds.
     */
    public CategoryIndexHolder(boolean enabled, boolean flagged, List<Comment2> categories, int index) {
        super(enabled, flagged);
        this.categories = categories;
        this.index = index;
    }
}
