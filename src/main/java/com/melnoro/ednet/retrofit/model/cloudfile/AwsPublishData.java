/*
 * Holds one optional publish record per language key and reduces them to a single status and a
 * single work id by a fixed priority order.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import java.io.Serializable;

public class AwsPublishData implements Serializable {

    public AwsPublishItemData EN;
    public AwsPublishItemData CN;
    public AwsPublishItemData FR;
    public AwsPublishItemData DE;
    public AwsPublishItemData JP;
    public AwsPublishItemData ES;
    public AwsPublishItemData RU;
    public AwsPublishItemData KO;

    //get first valid publish review status
    public String getStatus() {
        // The order is CN, then EN, FR, DE, JP, ES, RU, KO, which is not the declaration order.
        // For example, with CN null and both EN and FR set, EN wins. If the chosen item's
        // review_status is null, null is returned, not the empty fallback.
        if (null != CN) return CN.getStatus();
        if (null != EN) return EN.getStatus();
        if (null != FR) return FR.getStatus();
        if (null != DE) return DE.getStatus();
        if (null != JP) return JP.getStatus();
        if (null != ES) return ES.getStatus();
        if (null != RU) return RU.getStatus();
        if (null != KO) return KO.getStatus();

        return "";
    }

    //get first valid publish work id
    public int getWorkId() {
        // Uses the same order as getStatus, so both values come from the same item, and it returns
        // 0 when every language is null.
        if (null != CN) return CN.getWork_id();
        if (null != EN) return EN.getWork_id();
        if (null != FR) return FR.getWork_id();
        if (null != DE) return DE.getWork_id();
        if (null != JP) return JP.getWork_id();
        if (null != ES) return ES.getWork_id();
        if (null != RU) return RU.getWork_id();
        if (null != KO) return KO.getWork_id();

        return 0;
    }
}
