/*
 * Result carrying a list of topic summaries with the enabled and flagged values passed to
 * BaseState.
 */
package app.model.holder;

import app.mindmap.model.TopicSummary;

import java.util.List;

public class ObjectListResult extends BaseState {

    public List<TopicSummary> items;

    public ObjectListResult(boolean enabled, boolean flagged, List<TopicSummary> items) {
        super(enabled, flagged);
        this.items = items;
    }

    public List<TopicSummary> getItems() {
        return items;
    }
}
