package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of the check whether a work was used: 1 success, -1 already used, 0 not used. The first flag marks success, the second a transport failure.
 */
public class WorkUsedHolder extends BaseState {
    public int usedState;

    public WorkUsedHolder(boolean enabled, boolean flagged, int usedState) {
        super(enabled, flagged);
        this.usedState = usedState;
    }

    public int getUsedState() {
        return usedState;
    }
}
