// Stand-in for Tencent TPNS push (not served here): push is not available, so nothing is delivered.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private String activityName;

    public String getActivityName() {
        return activityName;
    }
}
