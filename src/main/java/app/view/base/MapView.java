package app.view.base;

/**
 * Screen contract: refresh, messages, a progress value, the title, and clearing. The default
 * bodies are the ones MapViewKt holds, for implementers that don't override them.
 */
public interface MapView {
    default void refresh() {
        MapViewKt.detachView(this);
    }

    default void showMessage(final String p0) {
        MapViewKt.bindTitle(this, p0);
    }

    default void showProgress(final int p0) {
        MapViewKt.setPenWidth(this, p0);
    }

    default void showTitle(final String p0) {
        MapViewKt.setPenColor(this, p0);
    }

    default void clearView() {
        MapViewKt.attachView(this);
    }
}
