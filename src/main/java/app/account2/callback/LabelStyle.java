package app.account2.callback;

import app.account2.StorageCallback;
import app.model.holder.DoneState;

/**
 * Empty StorageCallback; callers override onResult to handle the check-in result.
 */
public class LabelStyle implements StorageCallback {
    @Override
    public void onResult(DoneState result) {
    }
}
