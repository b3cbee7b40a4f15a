/*
 * Extends the BaseListDataV2 list type with PointDetailData entries and adds two totals,
 * gift_ai_points and remain_points, each read through a getter.
 */
package com.melnoro.ednet.retrofit.model.task;

import com.melnoro.ednet.retrofit.model.BaseListDataV2;

public class PointDetailListData extends BaseListDataV2<PointDetailData> {

    public int gift_ai_points;
    public int remain_points;

    public int getGift_ai_points() {
        return gift_ai_points;
    }

    public int getRemain_points() {
        return remain_points;
    }

}
