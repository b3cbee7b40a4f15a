/*
 * Turns editor actions into calls on the page view's EditorController, on the EditCallback and on
 * the subclass's refreshView. Most actions share one shape: optionally clear the controller's
 * selection, do one controller or callback step, then call refreshView. Several then reattach the
 * resulting selection with attachDocument and flag the bubble menu. Four notify methods call the
 * page listener only when a chart is selected and a listener exists. callback starts as a no-op
 * implementation, so actions can run before setCallback is called.
 */
package app.pattern.editor;

import doc.editor.page.PageView;
import app.editor.control.EditorController;
import app.mindmap.layout.ClipboardHelper;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Topic;

import java.util.Vector;

/**
 * Base for page presenters. Subclasses supply getPageView, refreshView and the Callback "insert other"
 * methods.
 */
public abstract class PagePresenter implements Callback {
    /**
     * Every method here is empty, so callback calls have no effect until setCallback replaces it;
     * setCallback(null) would make them throw NullPointerException.
     */
    public EditCallback callback = new EditCallback() {
        @Override
        public void onStateChanged(boolean canUndo, boolean canRedo) {

        }

        @Override
        public void onChartRemoved(DiagramShape chartModel) {

        }

        @Override
        public void onChartChanged(DiagramShape chartModel) {

        }

        @Override
        public void onTopicRemoved(Topic topic) {

        }

        @Override
        public void onTopicInserted(Topic topic) {

        }

        @Override
        public void onTopicMoved(Topic topic) {

        }

        @Override
        public void onTopicUpdated(Topic topic) {

        }


        @Override
        public void onEditStart() {

        }

        @Override
        public void onEditEnd() {

        }

        @Override
        public void onClear() {

        }

        @Override
        public void onRefresh() {

        }
    };

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    public abstract PageView getPageView();

    public void applyPageState() {
        // The selected chart is reported through onChartRemoved before the view refreshes.
        callback.onChartRemoved(getPageView().getDocAider().getSelected());
        refreshView();
    }

    public void notifyPageBack() {
        // The listener hears of the format brush only when a chart is current and a listener is
        // set; refreshView runs either way.
        if (getPageView().getDocAider().getSelected() != null && getPageView().getPageListener() != null) {
            getPageView().getPageListener().onPageBack();
        }
        refreshView();
    }

    public void copySelection() {
        // Reports the current topic through onTopicUpdated; no clipboard work happens in this
        // method.
        callback.onTopicUpdated(getPageView().getDocAider().getCurrentTopic());
        refreshView();
    }

    public void notifyPageForward() {
        // Same guard as notifyPageBack, but calls onPageForward.
        if (getPageView().getDocAider().getSelected() != null && getPageView().getPageListener() != null) {
            getPageView().getPageListener().onPageForward();
        }
        refreshView();
    }

    public void pasteSelection() {
        // Reports the current topic through onTopicInserted, then refreshes.
        callback.onTopicInserted(getPageView().getDocAider().getCurrentTopic());
        refreshView();
    }

    public void resetDocument() {
        // The controller's selection is cleared before the page view's, and both are cleared
        // before the copy below.
        getPageView().getDocAider().clearSelection();
        getPageView().clearSelection();
        // The copy: the web view's clearSelection copies the selection this way, the canvas view's
        // does not.
        getPageView().getDocAider().getDocumentHolder().getClipboardHelper()
            .copySelection(getPageView().getDocAider(), getPageView().getContext());
        refreshView();
    }

    public void insertPage() {
        getPageView().getDocAider().clearSelection();
        getPageView().clearSelection();
        // Reports both undo and redo as available before the clone runs.
        callback.onStateChanged(true, true);
        // The clone: the controller's copy and paste of the topic beside itself (as the outline's
        // clone), which the canvas view's clearSelection and the default callback leave undone.
        Topic topic = getPageView().getDocAider().getCurrentTopic();
        if (topic != null) {
            // Passes the topic's id value; a null current topic skips this step, but the refresh
            // and reattach still run.
            getPageView().getDocAider().findMovableTopics(getPageView().getContext(), topic.getIdValue());
        }
        refreshView();
        // Reattaches whatever the controller has selected after the refresh, then asks the page
        // view to show the bubble menu.
        getPageView().attachDocument(getPageView().getDocAider().getSelected());
        getPageView().setNeedShowBubbleMenu(true);
    }

    public void insertRow() {
        getPageView().getDocAider().clearSelection();
        // Clears the selection before the delete request; the reattach below uses whatever
        // selection is left afterwards.
        getPageView().getDocAider().requestDelete();
        refreshView();
        getPageView().attachDocument(getPageView().getDocAider().getSelected());
        getPageView().setNeedShowBubbleMenu(true);
    }

    public void insertColumn() {
        getPageView().getDocAider().clearSelection();
        // Same sequence as insertRow, but using requestDeleteCurrent.
        getPageView().getDocAider().requestDeleteCurrent();
        refreshView();
        getPageView().attachDocument(getPageView().getDocAider().getSelected());
        getPageView().setNeedShowBubbleMenu(true);
    }

    public abstract void refreshView();

    public void notifyPageNext() {
        if (getPageView().getDocAider().getSelected() != null && getPageView().getPageListener() != null) {
            // Guarded the same way as notifyPageBack; calls onSaveImages.
            getPageView().getPageListener().onSaveImages();
        }
        refreshView();
    }

    public void clearFormat() {
        getPageView().getDocAider().clearSelection();
        // Clears the selection, then locks the selected item, then refreshes.
        getPageView().getDocAider().lockSelected();
        refreshView();
    }

    public void scheduleRefresh() {
        getPageView().getDocAider().clearSelection();
        // The refreshView call below runs at once, and onClear reaches the callback about 100 ms
        // later, after that refresh. The callback is read when the delayed task runs, so a
        // callback set during that window is the one that receives onClear.
        getPageView().postDelayed(() -> notifyReset(), 100);
        refreshView();
    }

    public void refreshBubble() {
        // Reports the selected chart as changed and pauses the page view; unlike the other
        // actions, it does not call refreshView.
        callback.onChartChanged(getPageView().getDocAider().getSelected());
        getPageView().pause();
    }

    public void finishEdit() {
        callback.onEditEnd();
        refreshView();
    }

    public void copyAttributes() {
        // Reports the current topic through onTopicRemoved.
        callback.onTopicRemoved(getPageView().getDocAider().getCurrentTopic());
        refreshView();
    }

    public void redo() {
        // Calls onEditStart and refreshes; this method makes no call on the controller.
        callback.onEditStart();
        refreshView();
    }

    public void pasteAttributes() {
        // Reports the current topic through onTopicMoved.
        callback.onTopicMoved(getPageView().getDocAider().getCurrentTopic());
        refreshView();
    }

    public void completeInput() {
        // Forwards onRefresh to the callback, then calls the subclass's refreshView.
        callback.onRefresh();
        refreshView();
    }

    public void exitEditMode() {
        getPageView().getDocAider().clearSelection();
        // Reports undo and redo as unavailable before pasting.
        callback.onStateChanged(false, false);
        // The paste, which the default callback leaves undone.
        paste();
        refreshView();
        // attachDocument receives the selection as the paste left it.
        getPageView().attachDocument(getPageView().getDocAider().getSelected());
    }

    public void clearHighlight() {
        getPageView().getDocAider().clearSelection();
        // Clears the selection first, then toggles collapse on the controller.
        getPageView().getDocAider().toggleCollapsed();
        refreshView();
    }

    public void notifyPageEnd() {
        if (getPageView().getDocAider().getSelected() != null && getPageView().getPageListener() != null) {
            // Guarded the same way as notifyPageBack; calls onShowImages.
            getPageView().getPageListener().onShowImages();
        }
        refreshView();
    }

    /**
     * Pastes the document's clipboard under the selected topic (ClipboardHelper: the system
     * clipboard's newer text, else the copied shapes), and selects what was pasted.
     */
    private void paste() {
        EditorController aider = getPageView().getDocAider();
        ClipboardHelper clipboard = aider.getDocumentHolder().getClipboardHelper();
        // The same empty vector is passed to both clipboard calls.
        Vector<DiagramShape> shapes = new Vector<>();
        // The second paste runs only when pasteFromSystemClipboard returns true; when it returns
        // false, nothing further happens.
        if (clipboard.pasteFromSystemClipboard(aider, getPageView().getContext(), shapes)) {
            clipboard.pasteFromClipboard(getPageView().getContext(), aider.getActiveMap(), aider, shapes, false, false, true);
        }
    }

    private void notifyReset() {
        // Runs from the delayed task that scheduleRefresh posts.
        callback.onClear();
    }
}
