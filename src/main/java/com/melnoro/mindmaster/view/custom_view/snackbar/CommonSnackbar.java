package com.melnoro.mindmaster.view.custom_view.snackbar;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.melnoro.mindmaster.view.custom_view.TaskSnackbar;

/**
 * Snackbar whose content is a layout of the caller's: the layout draws the whole bar, so the
 * bar's own background and padding are cleared.
 */
public class CommonSnackbar extends BaseTransientBottomBar<CommonSnackbar> {

    public CommonSnackbar(ViewGroup parent, View content, ContentViewCallback callback) {
        super(parent, content, callback);
    }

    /**
     * Inflates layoutId into a bar shown from the parent that view sits in, with the given content
     * height (e.g. ViewGroup.LayoutParams.WRAP_CONTENT).
     */
    public static CommonSnackbar make(View view, int layoutId, int height) {
        ViewGroup parent = TaskSnackbar.findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        View content = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        content.getLayoutParams().height = height;
        CommonSnackbar snackbar = new CommonSnackbar(parent, content, new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
            }

            @Override
            public void animateContentOut(int delay, int duration) {
            }
        });
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        snackbar.getView().setPadding(0, 0, 0, 0);
        return snackbar;
    }
}
