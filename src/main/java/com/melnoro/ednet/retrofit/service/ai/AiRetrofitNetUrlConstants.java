/*
 * Holds compile-time strings for the AI services, so they can serve as @POST annotation values.
 */
package com.melnoro.ednet.retrofit.service.ai;

public interface AiRetrofitNetUrlConstants {

    String apiParamPlatform = "platform";
    String apiParamImage = "image";

    String recognizeOcrApi = "api/user/{userId}/aiocr";
    String recognizeAudioApi = "api/ai/v1/speech/short";
}
