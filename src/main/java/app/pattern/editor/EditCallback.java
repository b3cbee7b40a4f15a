package app.pattern.editor;

import app.main.editor.mindmap.ChartModel;
import app.mindmap.layout.Topic;

/**
 * Edit events for a chart. onStateChanged reports whether undo and redo are currently possible.
 */
public interface EditCallback {

    void onStateChanged(boolean canUndo, boolean canRedo);

    void onChartRemoved(ChartModel chartModel);

    void onChartChanged(ChartModel chartModel);

    void onTopicRemoved(Topic topic);

    void onTopicInserted(Topic topic);

    void onTopicMoved(Topic topic);

    void onTopicUpdated(Topic topic);

    void onEditStart();

    void onEditEnd();

    void onClear();

    void onRefresh();
}
