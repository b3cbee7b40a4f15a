/*
 * Single-method callback receiving a page view and a diagram shape.
 */
package doc.editor.page;

import app.mindmap.layout.DiagramShape;

public interface PageEventCallback {

    void handlePageEvent(PageView pageView, DiagramShape diagramShape);
}
