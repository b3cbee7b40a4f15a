/*
 * Carries a list of Dimensions items alongside the BaseState flags.
 */
package app.model.holder;

import app.mindmap.model.Dimensions;

import java.util.List;

public class ItemListHolder extends BaseState{
    public List<Dimensions> items;

    /**
     * Leaves items null until the field is assigned directly.
     */
    public ItemListHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public List<Dimensions> getItems() {
        return items;
    }

    public ItemListHolder(boolean enabled, boolean flagged, List<Dimensions> items) {
        super(enabled, flagged);
        this.items = items;
    }
}
