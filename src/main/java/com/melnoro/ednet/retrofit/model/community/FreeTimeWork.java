/*
 * Pairs a maximum count with the list of items already used against it.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;
import java.util.List;

public class FreeTimeWork implements Serializable {
    public int max;
    public List<UseWorkItem> use;

    public class UseWorkItem implements Serializable {
        public int workId;
        public String lang;
    }

    /**
     * Example: max 3 and three used items gives true; a null list throws NullPointerException.
     */
    public boolean isLimit(){
        return use.size() >= max;
    }
}
