/*
 * Holds the config endpoint path and the option query key that ConfigService sends.
 */
package com.melnoro.ednet.retrofit.service.config;

import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

public interface ConfigNetConstants extends RetrofitNetUrlConstants {

    String configApi = "api/product/config";

    String apiParamOption = "option";
}
