package app.account2.style;

import app.model.holder.RowListHolder;

/**
 * Receives the notice rows of a price list query.
 */
public interface RowCallback {
    void onRowsChanged(RowListHolder data);
}
