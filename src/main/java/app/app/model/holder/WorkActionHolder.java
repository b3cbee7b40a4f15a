package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of recording an action on a work. The first flag marks success, the second a transport failure.
 */
public class WorkActionHolder extends BaseState {
    public WorkActionHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
