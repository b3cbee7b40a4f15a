/*
 * Outcome with only the two BaseState flags, used for account close results.
 */
package app.auth.model;

import app.model.holder.BaseState;

public class SimpleAuthResult extends BaseState {


    public SimpleAuthResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);

    }
}
