/*
 * Path and parameter names for the seller user-info request in SellService.
 */
package com.melnoro.ednet.retrofit.service.sell;

public interface SellRetrofitNetUrlConstants {
    String loginWechatApi="viewer/promoter/apply";
    String apiParamUserId="X-User-Id";
    String apiParamAuthorization="Authorization";

}
