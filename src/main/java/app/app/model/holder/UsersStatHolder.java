package app.app.model.holder;

import app.app.model.bean.UserStat;
import app.model.holder.BaseState;
import java.util.List;

/**
 * Fans and works counts of several users. The first flag marks success, the second a transport failure.
 */
public class UsersStatHolder extends BaseState {
    public List<UserStat> stats;

    public UsersStatHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public UsersStatHolder(boolean enabled, boolean flagged, List<UserStat> stats) {
        super(enabled, flagged);
        this.stats = stats;
    }

    public List<UserStat> getStats() {
        return stats;
    }
}
