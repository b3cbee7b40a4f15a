/*
 * A response whose data object carries its items in a list field.
 */
package com.melnoro.ednet.retrofit.model;

import java.util.List;

public class BaseListResponseV2<T> extends BaseResponse<BaseListDataV2<T>> {

    public boolean hasData() {
        // False when data is null, its list is null, or the list is empty.
        return data != null && data.list != null && !data.list.isEmpty();
    }

    public List<T> getDataList() {
        // Null when data is null; a present but empty list is returned as it is.
        return data != null ? data.list : null;
    }
}
