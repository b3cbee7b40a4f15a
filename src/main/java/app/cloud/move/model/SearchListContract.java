/*
 * Search contract: keyword search with an exactness flag, plus saving and loading history tags.
 */
package app.cloud.move.model;

import app.search.source.SearchResultSource;

import java.util.List;

public interface SearchListContract extends SearchResultSource {
    void search(String keyword,boolean isExact);
    void saveHistory(List<String> data);
    List<String> loadHistory();
}
