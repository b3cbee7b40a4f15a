package app.app.model.holder;

import app.model.holder.BaseState;
import com.melnoro.edbean.data.EDFollow;
import java.util.List;

/**
 * A page of followed users or fans; userId and msg are set on success only. The first flag marks success, the second a transport failure.
 */
public class FollowListHolder extends BaseState {
    public List<EDFollow> follows;
    public int userId;
    public String type;
    public String msg;

    public FollowListHolder(boolean enabled, boolean flagged, List<EDFollow> follows, int userId, String type, String msg) {
        super(enabled, flagged);
        this.follows = follows;
        this.userId = userId;
        this.type = type;
        this.msg = msg;
    }

    public List<EDFollow> getFollows() {
        return follows;
    }

    public int getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
