/*
 * One language's publish record: a work id, a review status, a price and a language code.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import java.io.Serializable;

public class AwsPublishItemData implements Serializable {
    public int work_id;
    public String review_status;
    public String price;
    public String lang;

    public String getLang() {
        return lang;
    }

    public String getPrice() {
        return price;
    }

    public String getReview_status() {
        return review_status;
    }

    /**
     * Returns the same review_status field as getReview_status, and this is the one AwsPublishData
     * calls.
     */
    public String getStatus() {
        return review_status;
    }

    public int getWork_id() {
        return work_id;
    }
}
