/*
 * Runs search and replace against a DocumentBridge and turns its match state into an "index/count"
 * string for display. Every find and replace method follows one pattern: a blank key calls flush
 * instead of searching, otherwise the bridge is queried with flags read from preferences, and the
 * return value is formatResult of the bridge afterwards. The find methods also consume the static
 * SearchSettingDialog.changed flag, calling close on the bridge once before the first query after
 * a settings change.
 */
package app.search.settings.v1;

import android.app.Application;

import app.analytics3.AppController;
import app.util.PrefsUtils;
import app.util.TextUtil;
import doc.editor.input.DocumentBridge;

import java.io.File;

public class SearchControllerBase
{
    public void resetSearch(DocumentBridge searcher) {
        searcher.flush();
    }

    public String findNext(DocumentBridge searcher, String key) {
        if (TextUtil.isBlank(key)) {
            searcher.flush();
        } else {
            // Clearing the flag before close means only the first find after a settings change
            // closes the bridge; later finds reuse it until the flag is set again.
            if (SearchSettingDialog.changed) {
                SearchSettingDialog.changed = false;
                searcher.close();
            }
            searcher.refreshSearch(key, getSearchFlags());
        }
        return formatResult(searcher);
    }

    public String findWholeWord(DocumentBridge searcher, String key) {
        if (TextUtil.isBlank(key)) {
            searcher.flush();
        } else {
            if (SearchSettingDialog.changed) {
                SearchSettingDialog.changed = false;
                searcher.close();
            }
            searcher.queryIndex(key, getSearchFlags(), true);
        }
        return formatResult(searcher);
    }

    public String findAll(DocumentBridge searcher, String key) {
        if (TextUtil.isBlank(key)) {
            searcher.flush();
        } else {
            if (SearchSettingDialog.changed) {
                SearchSettingDialog.changed = false;
                searcher.close();
            }
            searcher.queryIndex(key, getSearchFlags(), false);
        }
        return formatResult(searcher);
    }

    /**
     * Unlike the find methods, replaceOne and replaceAll never check SearchSettingDialog.changed;
     * they differ from each other only in the last insertText argument, true here and false in
     * replaceAll.
     */
    public String replaceOne(DocumentBridge searcher, String input, String replacement) {
        if (TextUtil.isBlank(input)) {
            searcher.flush();
        } else {
            searcher.insertText(input, replacement, getSearchFlags(), true);
        }
        return formatResult(searcher);
    }

    public String replaceAll(DocumentBridge searcher, String input, String replacement) {
        if (TextUtil.isBlank(input)) {
            searcher.flush();
        } else {
            searcher.insertText(input, replacement, getSearchFlags(), false);
        }
        return formatResult(searcher);
    }

    public String findFirst(DocumentBridge searcher, String key) {
        if (TextUtil.isBlank(key)) {
            searcher.flush();
        } else {
            if (SearchSettingDialog.changed) {
                SearchSettingDialog.changed = false;
                searcher.close();
            }
            searcher.findPosition(key, getSearchFlags());
        }
        return formatResult(searcher);
    }

    // Match flags from the search settings: 2 = case sensitive, 0x10 = include hidden content
    public final int getSearchFlags()
    {
        Application context = AppController.getApplication();
        // Each preference defaults to 0 when unset, so with no saved settings the flags are 0; for
        // example case sensitive on and hidden content off gives 2, and both on gives 0x12.
        int caseSensitive = (Integer) PrefsUtils.getDefaultValue(context, "content_case_sensitive", 0);
        int searchTags = (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "content_include_hide", 0);
        int flags = 0;
        if (caseSensitive == 1) flags |= 2;
        if (searchTags == 1) flags |= 0x10;
        return flags;
    }

    public void prepareSearch(DocumentBridge searcher) {
        searcher.close();
    }

    /**
     * Shows the 1-based position of the current match over the match count, joined with
     * File.separator, which is "/" on Android. For example a count of 5 and a current index of 2
     * gives "3/5". A negative count becomes 0, and a position below 0, or any position when the
     * count is 0, becomes 0, so no matches always reads "0/0".
     */
    public String formatResult(DocumentBridge searcher) {
        int count = searcher.getCount();
        int index = searcher.getCurrentIndex() + 1;

        if (count < 0) count = 0;
        if (index < 0 || (count == 0 && index > 0)) index = 0;
        return index + File.separator + count;
    }
}
