/*
 * Receives ItemModel's results: the list from fetchList and the single-entry outcome from
 * updateLike.
 */
package app.account2;

import app.model.holder.CodedEmptyResult;
import app.model.holder.ObjectListResult;

public interface DataCallback {
    void onListResult(ObjectListResult result);
    void onItemResult(CodedEmptyResult result);
}
