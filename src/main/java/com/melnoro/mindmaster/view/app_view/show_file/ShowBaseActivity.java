/*
 * Holds state shared by the file-showing activities: a keyboard-height popup, a menu helper that
 * starts as a FileMenuHelper, and content width and height. After the parent's creation runs, it
 * loads the saved dark-mode setting.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import android.os.Bundle;

import app.theme.ThemeColors;
import app.editor.fragment.FileMenuHelper;
import app.editor.fragment.ViewModelHost;
import app.keyboard.popup.KeyboardHeightPopup;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

public abstract class ShowBaseActivity extends EDBaseActivity {
    public KeyboardHeightPopup floatingMenu;
    public ViewModelHost showHelper = new FileMenuHelper();
    public int contentWidth;
    public int contentHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeColors.loadDarkModeSetting(this);
    }
}
