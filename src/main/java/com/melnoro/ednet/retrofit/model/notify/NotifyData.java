/*
 * Wraps a page of notifications: a total count, an unread count and the list of NotifyItemData
 * entries, each with getters and setters. The two counts are stored as given and are never
 * computed from the list.
 */
package com.melnoro.ednet.retrofit.model.notify;

import java.io.Serializable;
import java.util.List;

public class NotifyData implements Serializable {

    public int count;
    public int unread;
    /**
     * The list is kept by reference and is null when the key is absent, so callers must check it
     * before iterating.
     */
    public List<NotifyItemData> notify;

    public int getCount() {
        return count;
    }

    public List<NotifyItemData> getNotify() {
        return notify;
    }

    public int getUnread() {
        return unread;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNotify(List<NotifyItemData> notify) {
        this.notify = notify;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
