package app.app.model.holder;

import app.app.model.bean.Profession;
import app.model.holder.BaseState;
import java.util.List;

/**
 * The professions to choose from. The first flag marks success, the second a transport failure.
 */
public class ProfessionListHolder extends BaseState {
    public List<Profession> professions;

    public ProfessionListHolder(boolean enabled, boolean flagged, List<Profession> professions) {
        super(enabled, flagged);
        this.professions = professions;
    }

    public List<Profession> getProfessions() {
        return professions;
    }
}
