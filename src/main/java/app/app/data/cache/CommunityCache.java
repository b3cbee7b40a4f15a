/*
 * Holds three lists in one instance created when the class loads and shared by every caller. Each
 * setter stores the given list reference and the matching getter returns it, with no copying or
 * locking.
 */
package app.app.data.cache;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

import app.app.model.bean.Profession;

/**
 * In-memory copies of the signed-in user's liked and collected works and of the profession list.
 */
public class CommunityCache {
    private static final CommunityCache instance = new CommunityCache();
    /**
     * Each list stays null until its setter is first called, so readers must handle null before
     * the data arrives.
     */
    private List<EDPublish> likedWorks;
    private List<EDPublish> collectedWorks;
    private List<Profession> professions;

    public static CommunityCache getInstance() {
        return instance;
    }

    public List<EDPublish> getLikedWorks() {
        return likedWorks;
    }

    public void setLikedWorks(List<EDPublish> likedWorks) {
        this.likedWorks = likedWorks;
    }

    public List<EDPublish> getCollectedWorks() {
        return collectedWorks;
    }

    public void setCollectedWorks(List<EDPublish> collectedWorks) {
        this.collectedWorks = collectedWorks;
    }

    public List<Profession> getProfessions() {
        return professions;
    }

    public void setProfessions(List<Profession> professions) {
        this.professions = professions;
    }
}
