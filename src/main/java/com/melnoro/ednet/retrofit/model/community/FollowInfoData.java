/*
 * Holds two lists of the same item type, one for fans and one for follows.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;
import java.util.List;

public class FollowInfoData implements Serializable {

    public List<FollowItemData> fans;
    public List<FollowItemData> follow;

    /**
     * As a non-static inner class, each item keeps a hidden reference to its enclosing
     * FollowInfoData.
     */
    public class FollowItemData implements Serializable {
        public String avatar;
        public String nick_name;
        public int user_id;
        public int fans_num;
        public int works_num;
        public String avatar_url;
        public String t;
        public int master_vip;
    }

}
