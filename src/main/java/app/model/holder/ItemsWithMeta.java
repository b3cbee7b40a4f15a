/*
 * Result bundling a list of relations, a name and a count with the enabled and flagged values of
 * BaseState. The count is stored as passed, not derived from the list.
 */
package app.model.holder;

import j.h.c.h.svg.Relation;

import java.util.List;

public class ItemsWithMeta extends BaseState {
    public List<Relation> items;
    public String name;
    public int count;

    public ItemsWithMeta(boolean enabled, boolean flagged, List<Relation> items, String name, int count) {
        super(enabled, flagged);
        this.items = items;
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public List<Relation> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    /**
     * Leaves items and name null and count at 0.
     */
    public ItemsWithMeta(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
