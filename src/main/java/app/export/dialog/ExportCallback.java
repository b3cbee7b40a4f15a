/*
 * Navigation hooks that export pages call to change page or close.
 */
package app.export.dialog;

import app.view.base.MapView;

public
interface ExportCallback extends MapView {

    void showExportFormats();

    void closeSettings();

    void showPdfSettings();

    void dismissDialog();
}
