// Stand-in for the Huawei HMS device id (AAID) service (not served here): the request fails, HMS is not available.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.entity.AAIDResult;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public Task<AAIDResult> getAAID() {
        return new Task<>(new Exception("HMS is not available"));
    }
}
