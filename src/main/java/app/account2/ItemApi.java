/*
 * Catalog operations implemented by ItemModel, which reports through DataCallback.
 */
package app.account2;

import app.mindmap.model.TopicSummary;

public interface ItemApi {
    void fetchList(int book_id, String path);
    void updateLike(int index, TopicSummary model);
}
