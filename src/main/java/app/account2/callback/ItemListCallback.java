package app.account2.callback;

import app.account2.DataCallback;
import app.model.holder.CodedEmptyResult;
import app.model.holder.ObjectListResult;

/**
 * DataCallback whose methods do nothing, so a caller overrides only the results it handles.
 */
public class ItemListCallback implements DataCallback {
    @Override
    public void onListResult(ObjectListResult result) {
    }

    @Override
    public void onItemResult(CodedEmptyResult result) {
    }
}
