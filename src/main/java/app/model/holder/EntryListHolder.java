/*
 * Carries a list of Section entries with the BaseState flags, storing the given list reference as
 * is.
 */
package app.model.holder;

import app.mindmap.model.Section;

import java.util.List;

public class EntryListHolder extends BaseState{
    public List<Section> entries;

    public EntryListHolder(boolean enabled, boolean flagged, List<Section> entries) {
        super(enabled, flagged);
        this.entries = entries;
    }

    public List<Section> getEntries() {
        return entries;
    }
}
