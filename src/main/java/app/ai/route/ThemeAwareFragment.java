/*
 * Base for list fragments that store the shared dark-mode flag and call onDarkModeChanged when
 * ThemeColors reports dark mode as enabled.
 */
package app.ai.route;

import androidx.lifecycle.Observer;

import app.editor.main.AdapterListFragment;
import app.theme.ThemeColors;

public abstract class ThemeAwareFragment extends AdapterListFragment {

    public boolean isDarkMode;

    @Override
    public void initData() {
        super.initData();
        menuViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDark) {
                // While dark mode is off, changes are ignored and isDarkMode keeps its last value.
                if (!ThemeColors.isDarkModeEnabled()) return;
                isDarkMode = isDark;
                onDarkModeChanged();
            }
        });
    }

    public abstract void onDarkModeChanged();
}
