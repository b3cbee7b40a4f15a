/*
 * Callback for a page event, given the page view and a shape.
 */
package doc.editor.input;

import doc.editor.page.PageView;
import app.mindmap.layout.DiagramShape;

public interface PageActionListener {

    void handlePageEvent(PageView view, DiagramShape shape);
}
