/*
 * Carries a list of Paging groups with the BaseState flags, keeping the caller's list reference;
 * the only constructor takes the list, which may still be null.
 */
package app.model.holder;

import app.mindmap.model.Paging;

import java.util.List;

public class GroupListHolder extends BaseState{
    public List<Paging> groups;

    public GroupListHolder(boolean enabled, boolean flagged, List<Paging> groups) {
        super(enabled, flagged);
        this.groups = groups;
    }

    public List<Paging> getGroups() {
        return groups;
    }
}
