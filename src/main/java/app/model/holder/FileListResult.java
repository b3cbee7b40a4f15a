/*
 * Result carrying a list of cloud file entries beside BaseState's enabled and flagged values.
 */
package app.model.holder;

import app.mindmap.model.CloudFileEntry;

import java.util.List;

public class FileListResult extends BaseState {

    public List<CloudFileEntry> items;

    /**
     * Leaves items null, so getItems returns null for results built this way.
     */
    public FileListResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public List<CloudFileEntry> getItems() {
        return items;
    }

    public FileListResult(boolean enabled, boolean flagged, List<CloudFileEntry> items) {
        super(enabled, flagged);
        this.items = items;
    }
}
