package app.account2;

import app.model.holder.DoneState;

/**
 * Receives the outcome of the daily check-in that StorageController sends (the check-in adds
 * cloud storage, so the mine page redraws its storage on each result).
 */
public interface StorageCallback {
    void onResult(DoneState result);
}
