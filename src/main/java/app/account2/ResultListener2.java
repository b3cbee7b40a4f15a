/*
 * Single-method callback that receives a HeadlineHolder result.
 */
package app.account2;

import app.model.holder.HeadlineHolder;

public interface ResultListener2 {
    void onResult(HeadlineHolder headlineHolder);
}
