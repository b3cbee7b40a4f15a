/*
 * Holds a user's name and id together with three storage figures, point_storage, max_storage and
 * used_storage, each read through a getter.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class GetPointData implements Serializable {
    /**
     * Storage figures are long, unlike the int point counts elsewhere in this package, so values
     * beyond the int range fit.
     */
    public long point_storage;
    public String user_name;
    public int user_id;
    public long max_storage;
    public long used_storage;

    public long getPoint_storage() {
        return point_storage;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public long getMax_storage() {
        return max_storage;
    }

    public long getUsed_storage() {
        return used_storage;
    }
}
