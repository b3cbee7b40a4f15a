/*
 * Carries a list of LinkInfo rows with the BaseState flags, keeping the list reference it is
 * given.
 */
package app.model.holder;

import app.mindmap.model.LinkInfo;

import java.util.List;

public class RowListHolder extends BaseState{
    public List<LinkInfo> rows;

    public List<LinkInfo> getRows() {
        return rows;
    }

    public RowListHolder(boolean enabled, boolean flagged, List<LinkInfo> rows) {
        super(enabled, flagged);
        this.rows = rows;
    }
}
