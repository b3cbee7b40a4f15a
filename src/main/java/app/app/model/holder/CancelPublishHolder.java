package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of withdrawing a published work. The first flag marks success, the second a transport failure.
 */
public class CancelPublishHolder extends BaseState {
    public CancelPublishHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
