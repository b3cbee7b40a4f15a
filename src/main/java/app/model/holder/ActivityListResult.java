/*
 * Carries a list of activities beside the enabled and flagged values passed up to BaseState. The
 * list is stored and returned as the same reference it was given.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDActivities;

import java.util.List;

public class ActivityListResult extends BaseState {

    public List<EDActivities> activities;

    public ActivityListResult(boolean enabled, boolean flagged, List<EDActivities> activities) {
        super(enabled, flagged);
        this.activities = activities;
    }

    public List<EDActivities> getActivities() {
        return activities;
    }
}
