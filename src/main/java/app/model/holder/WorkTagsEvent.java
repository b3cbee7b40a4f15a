package app.model.holder;

public class WorkTagsEvent extends BaseState {
    /**
     * Carries only the two flags passed to BaseState.
     */
    public WorkTagsEvent(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
