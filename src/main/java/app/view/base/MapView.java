package app.view.base;

/**
 * Screen contract: refresh, messages, a progress value, the title, and clearing.
 */
public interface MapView {
    void refresh();

    void showMessage(final String p0);

    void showProgress(final int p0);

    void showTitle(final String p0);

    void clearView();
}
