/*
 * Detaches the node whose id matches the attachment's id from the current page's active map. Only
 * if that succeeds does it post to the main thread a call that removes the image from the outline
 * adapter, using the callback's row data and index. A missing page, map or node, or a failed
 * detach, ends the task silently.
 */
package app.mindmap.selection;

import app.mindmap.topic.select.OutlineFragment;

import app.mindmap.layout.DiagramPage;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;

public class ShapeLoadTask implements Runnable {

    private final ShapeLoadCallback callback;

    public ShapeLoadTask(ShapeLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BackgroundController mindDocument = PageManager.getCurrentPage();
        if (mindDocument == null) return;
        DiagramPage diagramPage = mindDocument.getEditor().getActiveMap();
        if (diagramPage == null) return;
        Shape shape = diagramPage.getNodeById(callback.attachment.getId());
        if (shape != null && shape.asFlags() != null
                && mindDocument.getEditor().detachNode(shape.asFlags())
        ) {
            // The adapter is changed only on the main thread, after the model change has
            // succeeded.
            OutlineFragment.postOnMain(
                    callback.editActions.fragment,
                    () -> dispatch(callback.topic, callback.index, callback.attachment));
        }
    }

    private void dispatch(EditCallback shapeData, int index, ImageAttachment attachment) {
        OutlineFragment.getAdapter(callback.editActions.fragment)
                .removeImage(shapeData, index, attachment);
    }

}
