/*
 * Handles a page event by device type: tablets refresh the page or report no selection, phones
 * save the text edit.
 */
package doc.editor.input;

import doc.editor.page.PageView;
import app.mindmap.layout.DiagramShape;
import j.h.c.h.svg.TextEditUtil;
import app.util.DeviceState;

public class DefaultPageActionListener implements PageActionListener {
    @Override
    public void handlePageEvent(PageView view, DiagramShape shape) {
        if (DeviceState.getInstance().isTabletFlag()) {
            // PAD
            if (view.getPageListener() != null) {
                // Without a page listener, tablets take no action; a null shape means nothing is
                // selected.
                if (shape != null) {
                    view.refreshPage();
                } else {
                    view.getPageListener().onNoShapeSelected();
                }
            }
        } else {
            // Phone
            TextEditUtil.saveEdit(view);
        }
    }
}
