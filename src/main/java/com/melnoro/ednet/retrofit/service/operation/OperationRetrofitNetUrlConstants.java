/*
 * Path and query-parameter name strings for the operation-data request.
 */
package com.melnoro.ednet.retrofit.service.operation;

public interface OperationRetrofitNetUrlConstants {
    String operationDataApi = "api/mobile/ad";
    String apiQueryParamId = "id";
    String apiParamTags = "tags";
}
