package app.color.background;

import android.content.Context;

import java.util.List;

/**
 * Fills insert items for a context and finds an index among them.
 */
public interface ThemeListLoader {

    void loadItems(List<InsertItems.InsertItem> themeItems, Context context);

    int findIndex(List<InsertItems.InsertItem> themeItems, boolean isBubbleTheme);
}
