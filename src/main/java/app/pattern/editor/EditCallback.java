/*
 * Listener for editing events: undo and redo availability, chart and topic changes, edit start and
 * end, clearing, and refresh. PagePresenter forwards its actions to it and starts with a no-op
 * implementation.
 */
package app.pattern.editor;

import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;

public interface EditCallback {

    void onStateChanged(boolean canUndo, boolean canRedo);

    void onChartRemoved(DiagramShape chartModel);

    void onChartChanged(DiagramShape chartModel);

    void onTopicRemoved(Topic topic);

    void onTopicInserted(Topic topic);

    void onTopicMoved(Topic topic);

    void onTopicUpdated(Topic topic);

    void onEditStart();

    void onEditEnd();

    void onClear();

    void onRefresh();
}
