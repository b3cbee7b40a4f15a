/*
 * Single-method callback that receives a RowListHolder result.
 */
package app.account2;

import app.model.holder.RowListHolder;

public interface ResultCallback {
    void onResult(RowListHolder piece);
}
