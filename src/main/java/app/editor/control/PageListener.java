package app.editor.control;

import android.view.MotionEvent;

/**
 * Callbacks of the editing page (the canvas view and its input handlers) to the screen that hosts
 * it: selection and editing state, menus to show, page navigation and touch/stylus input. The
 * methods with a body are optional for a host.
 */
public interface PageListener {

    void onSelectShape();

    void onRefresh();

    void edit();

    void onSaveImages();

    void onModified();

    void onEditEnd();

    void onTopicButtonsEnabled(boolean topicEnabled, boolean subtopicEnabled);

    void onShowImages();

    void onSpanChanged(boolean bold, boolean italic, boolean underline, boolean strikethrough, String textColor, String highlightColor);

    void onInsertConnector();

    void onInsertLink();

    void onShowNote();

    void onShowInsertMenu();

    void onPageReady();

    void onExitEdit();

    void onSelectionChanged(boolean changed);

    void onShapeChanged(boolean changed);

    void onLinkTip(int linkType);

    void onDoubleTap();

    void onKeyboardClose();

    void onLongPress();

    int getToolbarHeight();

    boolean isTouchLocked();

    /** Touch on the page; handled tells whether the page already consumed it. */
    boolean onTouch(MotionEvent event, boolean handled);

    void onScaleChanged();

    default void onNoShapeSelected() {
    }

    default void refresh() {
    }

    default void onSave() {
    }

    /** 0 nothing, 1 a main topic, 2 a body topic selected. */
    default void onSelectionKind(int kind) {
    }

    /** The bubble menu's format brush on the current shape: its style goes to the topic tapped next. */
    default void onPageBack() {
    }

    /** The bubble menu's clear format on the current shape. */
    default void onPageForward() {
    }

    /** Whether a finger (not only a stylus) draws on the page. */
    default boolean isFingerDrawEnabled() {
        return false;
    }

    /** A stylus/pen event; draw tells whether it draws. True when consumed. */
    default boolean onStylusEvent(MotionEvent event, boolean draw) {
        return false;
    }

    default void onSceneReady() {
    }

    default void onDocumentReadyFlag() {
    }

    default void onEditStart() {
    }

    default void onLargePage() {
    }

    default void onShowCircleLayout() {
    }

    default void onScrollEnd() {
    }

    default void onTouchDown() {
    }

    default void onShapeTapped(boolean tapped) {
    }

    default void onEnterDown() {
    }

    default void onEnterReleased() {
    }

    default void setMenuVisibility(boolean topicVisible, boolean subtopicVisible) {
    }

    default void setPopupMenuVisible(boolean visible) {
    }

    /** The text-format toolbar of the page's text editor: disabled when an edit ends. */
    default void setToolbarEnabled(boolean enabled) {
    }
}
