/*
 * Query name and path template for the recycle-bin DELETE call.
 */
package com.melnoro.ednet.retrofit.service.recyclerbin;

public interface ClearRecycleBinRetrofitNetUrlConstants {
    String apiParamCnt = "cnt";
    String getClearRecycledBin = "api/oss/{userId}/recycledall";
}
