package app.account2;

import app.model.holder.NoteFlagHolder;

/**
 * Single completion callback that delivers a NoteFlagHolder result.
 */
public interface TokenCallback {
    void onComplete(NoteFlagHolder result);
};
