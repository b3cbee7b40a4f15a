/*
 * Page-event callback that ignores the shape and saves the text edit through
 * TextEditUtil.saveEdit.
 */
package doc.editor.page;

import app.mindmap.layout.DiagramShape;
import j.h.c.h.svg.TextEditUtil;

public class DefaultPageEventCallback implements PageEventCallback {
    @Override
    public void handlePageEvent(PageView pageView, DiagramShape diagramShape) {
        TextEditUtil.saveEdit(pageView);
    }
}
