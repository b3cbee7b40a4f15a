/*
 * Measures the soft keyboard with an invisible full-height popup: show sizes it, registers
 * onGlobalLayout on the content view and posts the actual showing to the decor view. Each layout
 * pass recomputes the height, notifies the listener and persists positive values; the stored
 * preference seeds keyboardHeight until then. isShown chooses between showing and updating the
 * window and is cleared by dismiss.
 */
package app.keyboard.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.livedata.LiveDataBus;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.crop.binding.PopupKeyboardBinding;

/**
 * A popup as tall as the screen that sits behind the soft keyboard. On each layout pass it
 * compares the visible frame bottom with known screen heights, reports the keyboard height and
 * saves it in PrefsUtils.
 */
public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * May be null, and then measured heights never replace keyboardHeight.
     */
    public HeightListener listener;

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    public Activity activity;
    public PopupKeyboardBinding binding;

    /**
     * Used as the window height; re-read on each layout pass and by updateScreenHeight.
     */
    public int fullHeight;

    public int dividerHeight;
    public int keyboardHeight;

    public int navBarHeight;

    public int contentHeight;
    /**
     * Layout case from -1 to 3; it keeps its previous value when no case in onGlobalLayout
     * matches.
     */
    public int keyboardState;

    /**
     * Set only in state -1: how far the visible bottom lies below fullHeight.
     */
    public int keyboardOffset;
    public boolean isShown;

    public KeyboardHeightPopup(ViewGroup containner, Activity activity) {

        this.activity = activity;
        binding = PopupKeyboardBinding.inflate(activity.getLayoutInflater(), containner, false);

        this.fullHeight = ScreenUtils.getScreenHeight(activity);
        this.navBarHeight = ScreenUtils.getNavigationBarHeight(activity);
        this.contentHeight = ScreenUtils.getContentHeight(activity);

        this.dividerHeight = ScreenUtils.getDividerHeight(activity);
        setContentView(binding.getRoot());
        // Seeds the height with the last persisted value, 0 when none was stored, so
        // getKeyboardHeight answers before any measurement.
        keyboardHeight = (int) PrefsUtils.getDocumentValue(binding.getRoot().getContext(), "key_board_height", 0);

    }


    public void registerLayoutListener() {
        // Removing first means repeated calls leave a single registration.
        binding.content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        binding.content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after closing so the next showWhenReady shows the window instead of updating it.
        isShown = false;
    }


    public void resetLayoutListener(boolean withDelete) {
        // Same remove-then-add re-registration as registerLayoutListener.
        binding.content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        binding.content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void dismissAndUnregister() {
        // Removed first so onGlobalLayout, which re-shows the popup while isShown is false, stops
        // being called.
        binding.content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    public int getKeyboardHeight() {
        return keyboardHeight;

    }

    public void show() {
        // With ADJUST_RESIZE and INPUT_METHOD_NEEDED the keyboard shrinks the popup's visible
        // frame, which onGlobalLayout measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering content while its height spans the screen.
        KeyboardHeightPopup.this.setWidth(0);
        KeyboardHeightPopup.this.setHeight(fullHeight);
        ViewGroup.LayoutParams lp = binding.content.getLayoutParams();
        lp.width = 0;
        lp.height = fullHeight;
        registerLayoutListener();
        showWhenReady();
    }

    /**
     * Takes the measuring window down while no text is edited; the layout listener stays
     * registered, so a later show measures again.
     */
    public void hide() {
        if (isShown) {
            dismiss();
        }
    }

    /**
     * Text editing starts: the window is shown again to measure the keyboard.
     */
    public void showEditMode() {
        show();
    }

    public void updateScreenHeight() {
        this.fullHeight = ScreenUtils.getScreenHeight(activity);
    }

    public void setListener(HeightListener listener) {
        this.listener = listener;
    }

    public final void showWhenReady() {
        final View containerView = activity.getWindow().getDecorView();
        // Posted to the decor view so showing waits for the activity window; an already shown
        // window is only resized to fullHeight.
        containerView.post(new Runnable() {
            @Override
            public void run() {
                try {

                    if (isShown) {
                        KeyboardHeightPopup.this.update(0, 0, 0,
                                fullHeight);

                    } else {
                        KeyboardHeightPopup.this.showAtLocation(containerView, Gravity.NO_GRAVITY, 0, 0);
                    }
                    isShown = true;
                } catch (Exception e) {
                    // Failures are posted on the bus_key_exception channel instead of thrown,
                    // leaving isShown unchanged.
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void onShown() {

    }

    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void onGlobalLayout() {
        fullHeight = ScreenUtils.getScreenHeight(activity);
        Rect rect = new Rect();
        // rect.bottom is the lowest visible pixel, which rises when the keyboard covers part of
        // the screen.
        binding.getRoot().getWindowVisibleDisplayFrame(rect);
        int keyboardHeight = 0;

        // Only measure when the visible bottom matches none of the known layouts
        if (rect.bottom != fullHeight &&
                rect.bottom != fullHeight + dividerHeight &&
                rect.bottom != contentHeight &&
                rect.bottom != contentHeight - navBarHeight) {

            // State 1: bottom extends over the navigation bar; states 2 and 3 test only
            // contentHeight, not rect.bottom.
            if (rect.bottom == fullHeight + navBarHeight) {
                keyboardState = 1;
            } else if (contentHeight == fullHeight + dividerHeight) {
                keyboardState = 2;
            } else if (contentHeight == fullHeight + dividerHeight + navBarHeight) {
                keyboardState = 3;
            } else if (rect.bottom == fullHeight) {
                keyboardState = 0;
            } else if (rect.bottom > fullHeight) {
                keyboardState = -1;
                keyboardOffset = rect.bottom - fullHeight;
            }

            int correctBottomBoundary;
            switch (keyboardState) {
                case -1:
                    correctBottomBoundary = fullHeight + keyboardOffset;
                    break;
                case 1:
                    correctBottomBoundary = fullHeight + navBarHeight;
                    break;
                case 2:
                    correctBottomBoundary = fullHeight + dividerHeight;
                    break;
                case 3:
                    correctBottomBoundary = fullHeight + dividerHeight;
                    break;
                case 0:
                default:
                    correctBottomBoundary = fullHeight;
            }

            // Unless contentHeight equals fullHeight or fullHeight plus dividerHeight, the
            // boundary becomes fullHeight plus dividerHeight whatever the state.
            if (rect.bottom != correctBottomBoundary) {
                if (contentHeight != fullHeight &&
                        contentHeight != fullHeight + dividerHeight) {
                    correctBottomBoundary = fullHeight + dividerHeight;
                }
                // Example: fullHeight 2000, dividerHeight 0, navBarHeight 100, contentHeight 1900,
                // bottom 1200; no state matches, the boundary is 2000, so the height is 800.
                int fullScreenHeightDifference = correctBottomBoundary - rect.bottom;
                keyboardHeight = fullScreenHeightDifference;
            }
        }
        // A bottom below the boundary gives a negative difference, clamped to 0.
        keyboardHeight = keyboardHeight < 0 ? 0 : keyboardHeight;
        // Zero is reported on every pass that measures it; nonzero heights only when they differ
        // from the last one.
        if (listener != null && keyboardHeight >= 0 && (this.keyboardHeight != keyboardHeight || keyboardHeight == 0)) {
            listener.onHeightChanged(keyboardHeight);
            this.keyboardHeight = keyboardHeight;
        }
        // Only positive heights are saved, so closing the keyboard keeps the last real height
        // stored.
        if (this.keyboardHeight > 0) {
            PrefsUtils.putDocumentValue(binding.getRoot().getContext(), "key_board_height", this.keyboardHeight);
        }
        // Re-shows the popup after a dismiss while this listener is still registered.
        if (!isShown) {
            showWhenReady();
        }

    }
}
