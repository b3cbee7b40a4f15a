// Stand-in for the Huawei HMS device id (AAID) service (not served here): the request fails, HMS is not available.
package com.huawei.hms.aaid.entity;

public class AAIDResult {
    private String id;

    public String getId() {
        return id;
    }
}
