package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of a follow request, with the target user and the action that was sent. The first flag marks success, the second a transport failure.
 */
public class FollowResultHolder extends BaseState {
    public int targetId;
    public int action;

    public FollowResultHolder(boolean enabled, boolean flagged, int targetId, int action) {
        super(enabled, flagged);
        this.targetId = targetId;
        this.action = action;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getAction() {
        return action;
    }
}
