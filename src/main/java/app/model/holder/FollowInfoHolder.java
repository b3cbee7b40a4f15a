/*
 * Holds a list of follow records, a follow count, an owner string and a numeric score alongside
 * the BaseState flags.
 */
package app.model.holder;

import app.util.TextUtil;
import com.melnoro.edbean.data.EDFollow;

import java.util.List;

public class FollowInfoHolder extends BaseState{
    public List<EDFollow> follows;
    public int followCount;
    public String owner;
    public int score;

    public List<EDFollow> getFollows() {
        return follows;
    }

    public int getScore() {
        return score;
    }

    public String getOwner() {
        return owner;
    }

    public int getFollowCount() {
        return followCount;
    }

    /**
     * The score arrives as a string and is turned into an int by TextUtil.parseIntSafe;
     * followCount is stored as given and need not match follows.size().
     */
    public FollowInfoHolder(boolean enabled, boolean flagged, List<EDFollow> follows, int followCount, String owner, String score) {
        super(enabled, flagged);
        this.follows = follows;
        this.followCount = followCount;
        this.owner = owner;
        this.score = TextUtil.parseIntSafe(score);
    }
}
