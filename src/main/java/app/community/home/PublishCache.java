/*
 * Process-wide in-memory store of followed users, publish lists and templates, reached through one
 * static instance. The constructor creates follows, publishes and templates as ArrayList, while
 * the other lists are created lazily as CopyOnWriteArrayList by their getters. The update methods
 * find entries by user id or publish type, then change unread counts or collected state and remove
 * or append entries. updatePublish reads cachedPublishes directly, so getCachedPublishes or
 * copyPublishes must create it first.
 */
package app.community.home;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.edbean.data.EDPublish;

import app.mindmap.model.SortableName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户的社区图表缓存类
 */
public class PublishCache {
    public List<EDFollow> follows;
    public List<EDPublish> cachedPublishes;
    public List<EDPublish> ownPublishes;
    public List<EDPublish> sharedPublishes;
    public List<EDFollow> followCache;
    public List<EDPublish> publishes;
    public List<SortableName> templates;
    public int count;

    public static PublishCache instance = new PublishCache();

    public static PublishCache getInstance() {
        return instance;
    }

    public PublishCache () {
        follows = new ArrayList<>();
        publishes = new ArrayList<>();
        templates = new ArrayList<>();
    }

    /**
     * 收藏作品列表中更新某一作品的数据信息
     *
     * @param modifyData 待更新的数据信息
     * @param isCollect 是否收藏
     */
    public void updatePublish(EDPublish modifyData, int isCollect) {
        boolean isFound = false;
        // Only the first entry with the same publish type is handled, because the loop breaks
        // after it.
        for (int i = 0; i < cachedPublishes.size(); i++) {
            EDPublish tmp = cachedPublishes.get(i);
            if (tmp.getPublishType() == modifyData.getPublishType()) {
                // 更新信息
                if (Math.abs(tmp.getCollected()) != Math.abs(modifyData.getCollected())) {
                    if (isCollect != 0) {
                        tmp.markCollected();
                    } else {
                        // 取消收藏，从列表中删除该数据
                        tmp.unmarkCollected();
                        cachedPublishes.remove(i);
                    }
                }
                isFound = true;
                break;
            }
        }

        // An unknown publish is added only when collecting, and the same object is stored rather
        // than a clone as in copyPublishes.
        if (!isFound && isCollect != 0) {
            // 将该数据添加到集合中
            cachedPublishes.add(modifyData);
        }
    }

    /**
     * 更新关注未读信息数量
     *
     * @param followCount 更新后的未读信息数量
     */
    public void updateFollowCount(int userID, int followCount) {
        // A count of zero or less drops the first entry with that user id. An unknown user id
        // changes nothing.
        for (int i = 0; i < follows.size(); i++) {
            if (follows.get(i).getUserId() == userID) {
                if (followCount > 0) {
                    follows.get(i).setUnreadCount(followCount);
                } else {
                    // 删除这一条数据
                    follows.remove(i);
                }
                break;
            }
        }
    }

    /**
     * 更新个人关注集合中的数据
     *
     * @param follow 关注的用户数据信息
     * @param followCount 关注用户的未读信息数量
     */
    public void updateFollow(EDFollow follow, int followCount) {
        boolean isFound = false;
        for (int i = 0; i < follows.size(); i++) {
            if (follows.get(i).getUserId() == follow.getUserId()) {
                if (followCount > 0) {
                    follows.get(i).setUnreadCount(followCount);
                } else {
                    // 删除本地的关注记录
                    follows.remove(i);
                }
                isFound = true;
                break;
            }
        }

        // A new follow is added only with a positive count, so this method never adds an entry
        // with zero unread.
        if (!isFound && followCount > 0) {
            follows.add(follow);
        }
    }

    public List<EDPublish> getCachedPublishes() {
        if (cachedPublishes == null) {
            cachedPublishes = new CopyOnWriteArrayList<>();
        }
        return cachedPublishes;
    }

    public int getCount() {
        return count;
    }

    public List<EDPublish> getOwnPublishes() {
        if (ownPublishes == null) {
            ownPublishes = new CopyOnWriteArrayList<>();
        }

        return ownPublishes;
    }

    /**
     * Stores the caller's list as given. If it is null, the next getOwnPublishes call replaces it
     * with an empty list.
     */
    public void setOwnPublishes(List<EDPublish> list) {
        ownPublishes = list;
    }

    public List<EDPublish> getPublishes() {
        if (publishes == null) {
            publishes = new CopyOnWriteArrayList<>();
        }

        return publishes;
    }

    public List<EDFollow> getFollowCache() {
        if (followCache == null) {
            followCache = new CopyOnWriteArrayList<>();
        }

        return followCache;
    }

    public List<EDPublish> getSharedPublishes() {
        if (sharedPublishes == null) {
            sharedPublishes = new CopyOnWriteArrayList<>();
        }

        return sharedPublishes;
    }

    public List<SortableName> getTemplates() {
        if (templates == null) {
            templates = new CopyOnWriteArrayList<>();
        }
        return templates;
    }

    public void setTemplates(List<SortableName> list) {
        templates = list;
    }

    /**
     * True only if some entry for this user has a positive unread count. An entry with zero does
     * not stop the scan, so later entries with the same id are still checked.
     */
    public boolean hasUnread(int userID) {
        boolean hasUnread = false;

        for (int i = 0; i < follows.size(); i ++) {
            if (follows.get(i).getUserId() == userID) {
                if (follows.get(i).getUnreadCount() > 0) {
                    hasUnread = true;
                    break;
                }
            }
        }
        return hasUnread;
    }

    /**
     * Appends clones and keeps the existing entries, so copying the same list twice leaves
     * duplicates. A null originList throws NullPointerException.
     */
    public void copyPublishes(List<EDPublish> originList) {
        if (cachedPublishes == null) {
            cachedPublishes = new CopyOnWriteArrayList<>();
        }

        for (int i = 0; i < originList.size(); i ++) {
            cachedPublishes.add(originList.get(i).clone());
        }
    }
}
