/*
 * View callbacks an import presenter drives: ask for a link's password, or report an imported
 * path.
 */
package app.evtedor.importer;

import app.view.base.MapView;

public interface ImportView extends MapView {
    void askPassword(String sharedLink);
    void importLink(String path);
}
