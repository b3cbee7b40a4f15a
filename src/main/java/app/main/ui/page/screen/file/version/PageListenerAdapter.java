/*
 * Every PageListener callback is an empty body, so a subclass overrides only the ones it needs.
 * The three methods that return a value give neutral answers: no toolbar height, no touch lock,
 * and the caller's own touch result.
 */
package app.main.ui.page.screen.file.version;

import android.view.MotionEvent;

import app.editor.control.PageListener;

/**
 * PageListener that ignores every callback, for a read-only page (the version preview) that only
 * overrides the few it needs. The page is never touch-locked and has no toolbar.
 */
public class PageListenerAdapter implements PageListener {

    @Override
    public void onSelectShape() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void edit() {
    }

    @Override
    public void onSaveImages() {
    }

    @Override
    public void onModified() {
    }

    @Override
    public void onEditEnd() {
    }

    @Override
    public void onTopicButtonsEnabled(boolean topicEnabled, boolean subtopicEnabled) {
    }

    @Override
    public void onShowImages() {
    }

    @Override
    public void onSpanChanged(boolean bold, boolean italic, boolean underline, boolean strikethrough, String textColor, String highlightColor) {
    }

    @Override
    public void onInsertConnector() {
    }

    @Override
    public void onInsertLink() {
    }

    @Override
    public void onShowNote() {
    }

    @Override
    public void onShowInsertMenu() {
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void onExitEdit() {
    }

    @Override
    public void onSelectionChanged(boolean changed) {
    }

    @Override
    public void onShapeChanged(boolean changed) {
    }

    @Override
    public void onLinkTip(int linkType) {
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onKeyboardClose() {
    }

    @Override
    public void onLongPress() {
    }

    /**
     * A subclass showing a toolbar must override this with that toolbar's height.
     */
    @Override
    public int getToolbarHeight() {
        return 0;
    }

    /**
     * A subclass that must block touches while it is busy has to override this.
     */
    @Override
    public boolean isTouchLocked() {
        return false;
    }

    /**
     * Returns handled unchanged, so this listener neither consumes an unhandled event nor undoes
     * earlier handling.
     */
    @Override
    public boolean onTouch(MotionEvent event, boolean handled) {
        return handled;
    }

    @Override
    public void onScaleChanged() {
    }
}
