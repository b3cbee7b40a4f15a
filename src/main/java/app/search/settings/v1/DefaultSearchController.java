/*
 * Adapts each TextResolver call to SearchControllerBase by looking up the editor of the page
 * PageManager reports as current and passing it to the matching base method. The page is looked up
 * afresh on every call, so results follow whichever page is current at that moment. With no
 * current page the string methods return "", except getLocale, which returns "0/0" (the same shape
 * formatResult gives when there are no matches), and reset and release do nothing.
 */
package app.search.settings.v1;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;

public class DefaultSearchController extends SearchControllerBase implements TextResolver
{
    @Override
    public String translate(String input) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : findFirst(page.getEditor(), input);
    }

    @Override
    public String getLocale() {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "0/0" : formatResult(page.getEditor());
    }

    @Override
    public void reset() {
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) return;
        resetSearch(page.getEditor());
    }

    @Override
    public void release() {
        BackgroundController page = PageManager.getCurrentPage();
        if (page == null) return;
        // release goes through prepareSearch, which calls close on the editor's searcher, the same
        // call the find methods make after a settings change.
        prepareSearch(page.getEditor());
    }

    @Override
    public String lookup(String input) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : findNext(page.getEditor(), input);
    }

    @Override
    public String format(String input) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : findWholeWord(page.getEditor(), input);
    }

    @Override
    public String joinPair(String input, String replacement) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : replaceAll(page.getEditor(), input, replacement);
    }

    @Override
    public String combine(String input, String replacement) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : replaceOne(page.getEditor(), input, replacement);
    }

    @Override
    public String trim(String input) {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? "" : findAll(page.getEditor(), input);
    }
}
