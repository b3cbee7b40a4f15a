/*
 * Builds a one-line text bar at the top of the screen. make finds a host through
 * TaskSnackbar.findSuitableParent and wraps the text in a bare TextView that serves as the bar's
 * entire content. It then sets the duration and fade mode and calls setTopMargin(0), which
 * rewrites the bar's layout params. messageView holds that same TextView, so setTextColor can
 * restyle the message after make returns.
 */
package com.melnoro.mindmaster.view.custom_view.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.melnoro.mindmaster.view.custom_view.TaskSnackbar;

/**
 * Message bar shown at the top of the parent that view sits in; it fades in and out. duration
 * takes the BaseTransientBottomBar LENGTH_* values (-1 is LENGTH_SHORT).
 */
public class TSnackbar extends BaseTransientBottomBar<TSnackbar> {

    /**
     * This is the bar's content view itself, not a child inside it, so styling it styles the whole
     * content.
     */
    public final TextView messageView;

    public TSnackbar(ViewGroup parent, TextView content, ContentViewCallback callback) {
        super(parent, content, callback);
        this.messageView = content;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = TaskSnackbar.findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        TextView content = new TextView(parent.getContext());
        content.setText(text);
        // The callback does nothing, so the text has no animation of its own and only the bar's
        // fade runs.
        TSnackbar snackbar = new TSnackbar(parent, content, new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
            }

            @Override
            public void animateContentOut(int delay, int duration) {
            }
        });
        snackbar.setDuration(duration);
        snackbar.setAnimationMode(ANIMATION_MODE_FADE);
        // Pins the bar to the top even if the caller never sets a margin. A later setTopMargin
        // call replaces the margin.
        snackbar.setTopMargin(0);
        return snackbar;
    }

    /** Pins the bar to the top of its parent, topMargin below it (e.g. under the status bar). */
    public TSnackbar setTopMargin(int topMargin) {
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        // Only CoordinatorLayout and FrameLayout params carry gravity. Under any other parent the
        // bar keeps its default position, and at most the margin changes.
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        }
        // Writing the params back is what applies the edited gravity and margin to the view.
        getView().setLayoutParams(params);
        return this;
    }

    public TSnackbar setTextColor(int color) {
        messageView.setTextColor(color);
        return this;
    }
}
