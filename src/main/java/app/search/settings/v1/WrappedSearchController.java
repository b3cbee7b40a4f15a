/*
 * Implements TextResolver against the single DocumentBridge given at construction, instead of
 * looking up the current page on each call. Each call maps to the same SearchControllerBase method
 * as in DefaultSearchController. reset and release call flush and close directly, which is what
 * resetSearch and prepareSearch do. Because the bridge is fixed, these methods have no "" or "0/0"
 * fallback.
 */
package app.search.settings.v1;

import doc.editor.input.DocumentBridge;

public class WrappedSearchController extends SearchControllerBase implements TextResolver
{
    public final DocumentBridge searcher;

    public WrappedSearchController(DocumentBridge searcher) {
        this.searcher = searcher;
    }

    @Override
    public String translate(String input) {
        return findFirst(searcher, input);
    }

    @Override
    public String getLocale() {
        return formatResult(searcher);
    }

    @Override
    public void reset() {
        searcher.flush();
    }

    @Override
    public void release() {
        searcher.close();
    }

    @Override
    public String lookup(String input) {
        return findNext(searcher, input);
    }

    @Override
    public String format(String input) {
        return findWholeWord(searcher, input);
    }

    @Override
    public String joinPair(String input, String replacement) {
        return replaceAll(searcher, input, replacement);
    }

    @Override
    public String combine(String input, String replacement) {
        return replaceOne(searcher, input, replacement);
    }

    @Override
    public String trim(String input) {
        return findAll(searcher, input);
    }
}
