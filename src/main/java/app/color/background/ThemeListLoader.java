/*
 * Describes filling a list of insert items from a context and finding an index in it, chosen by a
 * bubble-theme flag.
 */
package app.color.background;

import android.content.Context;

import java.util.List;

public interface ThemeListLoader {

    void loadItems(List<InsertCommonFragment.InsertItem> themeItems, Context context);

    int findIndex(List<InsertCommonFragment.InsertItem> themeItems, boolean isBubbleTheme);
}
