/*
 * Carries a list of medal records with the BaseState flags, keeping the caller's list reference as
 * passed.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDMedal;

import java.util.List;

public class MedalListHolder extends BaseState{
    public List<EDMedal> medals;

    public MedalListHolder(boolean enabled, boolean flagged, List<EDMedal> medals) {
        super(enabled, flagged);
        this.medals = medals;
    }

    public List<EDMedal> getMedals() {
        return medals;
    }
}
