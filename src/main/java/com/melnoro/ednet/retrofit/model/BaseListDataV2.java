/*
 * Generic list wrapper that holds a count and a list of ListDataItem entries. Gson needs the full
 * generic type to decode the items as that type.
 */
package com.melnoro.ednet.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaseListDataV2<ListDataItem> implements Serializable {
    @SerializedName("count")
    public int count;
    /**
     * count is decoded on its own and is not derived from the size of the list.
     */
    @SerializedName("list")
    public List<ListDataItem> list;

}
