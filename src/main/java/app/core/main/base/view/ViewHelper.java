package app.core.main.base.view;

import app.view.base.MapView;

/**
 * Default bodies of the MapView calls, for hosts such as the Flutter activity that draw no
 * progress bar and no title of their own: the Flutter page shows both itself, so each call does
 * nothing, as in FlutterHostFragment.
 */
public final class ViewHelper {

    public static void showProgress(MapView view, int progress) {
    }

    public static void showTitle(MapView view, String title) {
    }

    public static void clearView(MapView view) {
    }
}
