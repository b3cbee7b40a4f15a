package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of a report sent to the server. The first flag marks success, the second a transport failure.
 */
public class ReportHolder extends BaseState {
    public ReportHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
