/*
 * Static helpers that MapView's default methods delegate to: setPenWidth and setPenColor show
 * their argument through ToastUtils.show, and the other three do nothing.
 */
package app.view.base;

import app.common.ToastUtils;

public final class MapViewKt {
    public static void setPenWidth(final MapView $this$setPenWidth, final int width) {
        ToastUtils.show(width);
    }

    public static void setPenColor(final MapView $this$setPenColor, final String color) {
        ToastUtils.show(color);
    }

    public static void detachView(final MapView $this$detachView) {
    }

    public static void attachView(final MapView $this$attachView) {
    }

    public static void bindTitle(final MapView $this$bindTitle, final String title) {
    }
}
