/*
 * Holds a list of Comment2 categories and an int total alongside the BaseState flags.
 */
package app.model.holder;

import app.mindmap.model.Comment2;

import java.util.List;

public class CategoryTotalHolder extends BaseState{
    public List<Comment2> categories;
    public int total;

    /**
     * Leaves categories null and total at zero.
     */
    public CategoryTotalHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public List<Comment2> getCategories() {
        return categories;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Total is kept as given rather than derived from categories.size(), so the two can differ.
     */
    public CategoryTotalHolder(boolean enabled, boolean flagged, List<Comment2> categories, int total) {
        super(enabled, flagged);
        this.categories = categories;
        this.total = total;
    }
}
