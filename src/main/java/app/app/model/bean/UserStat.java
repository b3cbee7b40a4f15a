/*
 * Bean for one user's id and fans and works counts, filled through setters. Each int stays 0 until
 * set.
 */
package app.app.model.bean;

/**
 * A user's fans and works counts.
 */
public class UserStat {
    private int userId;
    private int fansNum;
    private int worksNum;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getWorksNum() {
        return worksNum;
    }

    public void setWorksNum(int worksNum) {
        this.worksNum = worksNum;
    }
}
