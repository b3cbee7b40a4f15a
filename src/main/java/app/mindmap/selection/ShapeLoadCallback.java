/*
 * Carries what deleting an image needs: the fragment actions, the attachment, the row data and its
 * index. When deletion is confirmed, it hands itself to a ShapeLoadTask on the worker pool.
 */
package app.mindmap.selection;

import app.mindmap.topic.select.OutlineFragment;

import app.executor.ThreadPools;

public class ShapeLoadCallback implements DeleteImageDialog.OnDeleteListener {

    public final OutlineFragment.EditActions editActions;
    public final app.mindmap.selection.ImageAttachment attachment;
    public final EditCallback topic;
    public final int index;

    public ShapeLoadCallback(
            OutlineFragment.EditActions editActions,
            app.mindmap.selection.ImageAttachment attachment,
            EditCallback topic,
            int index) {
        this.editActions = editActions;
        this.attachment = attachment;
        this.topic = topic;
        this.index = index;
    }

    @Override
    public void onDelete() {
        // The work runs off the calling thread; the task posts back to the main thread itself.
        ThreadPools.getWorkerPool().submit(new ShapeLoadTask(this));
    }
}
