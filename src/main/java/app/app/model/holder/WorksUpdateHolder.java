package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of a batch update or batch delete of works. The first flag marks success, the second a transport failure.
 */
public class WorksUpdateHolder extends BaseState {
    public WorksUpdateHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
