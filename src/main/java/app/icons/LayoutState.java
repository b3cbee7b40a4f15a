/*
 * Holds the view and data loading states as process-wide static ints, each meant to be one of the
 * three LAYOUT_STATE constants, alongside a shared atomic counter. The setters write the fields
 * and the predicates compare them.
 */
package app.icons;

import java.util.concurrent.atomic.AtomicInteger;

public class LayoutState {
    public static final int LAYOUT_STATE_IDLE = 0;
    public static final int LAYOUT_STATE_LOADING = 1;
    public static final int LAYOUT_STATE_DONE = 2;

    public static AtomicInteger counter = new AtomicInteger(0);
    public static int viewState = LAYOUT_STATE_IDLE;
    public static int dataState = LAYOUT_STATE_IDLE;

    public static boolean isViewStateDone() {
        return viewState == LAYOUT_STATE_DONE;
    }

    public static boolean isViewStateIdle() {
        return viewState == LAYOUT_STATE_IDLE;
    }

    public static boolean isDataStateIdle() {
        return dataState == LAYOUT_STATE_IDLE;
    }

    public static boolean isViewStateLoading() {
        return viewState == LAYOUT_STATE_LOADING;
    }

    /**
     * Takes any int; nothing here limits it to IDLE, LOADING or DONE.
     */
    public static void setViewState(int state) {
        viewState = state;
    }

    public static void setDataState(int state) {
        dataState = state;
    }
}
