/*
 * Carries a list of SortableName sections with the BaseState flags; the list is stored as given,
 * without sorting or copying.
 */
package app.model.holder;

import app.mindmap.model.SortableName;

import java.util.List;

public class SectionListHolder extends BaseState{
    public List<SortableName> sections;

    public List<SortableName> getSections() {
        return sections;
    }

    public SectionListHolder(boolean enabled, boolean flagged, List<SortableName> sections) {
        super(enabled, flagged);
        this.sections = sections;
    }
}
