/*
 * Declares the short speech recognition call. It POSTs a RequestBody that the caller builds to a
 * fixed path with no user segment, resolved against the base URL tied to AiApiBaseUrlProvider.
 */
package com.melnoro.ednet.retrofit.service.ai;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeAudioData;
import com.melnoro.ednet.retrofit.service.AiApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

@BaseUrl(AiApiBaseUrlProvider.class)
public interface AiService {

    @POST(AiRetrofitNetUrlConstants.recognizeAudioApi)
    Observable<BaseResponse<RecognizeAudioData>> recognizeAudio(@Body RequestBody body);
}
