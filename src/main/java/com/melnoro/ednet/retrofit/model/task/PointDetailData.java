/*
 * One entry in a points history: ids, ai_point, value, description, remark and a creation time
 * string.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class PointDetailData implements Serializable {
    public int id;
    public int user_id;
    public int ai_point;
    public String description;
    public String remark;
    public int value;
    public String created_at;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getAi_point() {
        return ai_point;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return remark;
    }

    public int getValue() {
        return value;
    }

    /**
     * The getter is named getCreate_at but returns created_at, the field name any name-based
     * mapping uses.
     */
    public String getCreate_at() {
        return created_at;
    }
}
