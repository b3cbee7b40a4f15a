/*
 * Carries a statistics request's result as the BaseState flags plus six integer counts. Each count
 * is reachable both as a public field and through its getter.
 */
package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * A user's work counts, and whether the visitor follows the user. The first flag marks success, the second a transport failure.
 */
public class UserStatisticsHolder extends BaseState {
    public int workNum;
    public int pvNum;
    public int likeNum;
    public int collectNum;
    public int usedNum;
    /**
     * Stored as an int, not a boolean. The class gives its values no meaning.
     */
    public int hadFocused;

    /**
     * Leaves every count at 0, so the counts alone cannot tell zero activity from an absent
     * result.
     */
    public UserStatisticsHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * All six counts are ints taken in field order. Swapping two of them still compiles, so
     * callers must keep the order.
     */
    public UserStatisticsHolder(boolean enabled, boolean flagged, int workNum, int pvNum, int likeNum, int collectNum, int usedNum, int hadFocused) {
        super(enabled, flagged);
        this.workNum = workNum;
        this.pvNum = pvNum;
        this.likeNum = likeNum;
        this.collectNum = collectNum;
        this.usedNum = usedNum;
        this.hadFocused = hadFocused;
    }

    public int getWorkNum() {
        return workNum;
    }

    public int getPvNum() {
        return pvNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public int getHadFocused() {
        return hadFocused;
    }
}
