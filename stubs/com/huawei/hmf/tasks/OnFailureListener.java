// Stand-in for Huawei HMF tasks (not served here): the only tasks made here have failed, as the HMS services are not available.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
