/*
 * Declares the OCR call. recognizeOcr POSTs a RequestBody that the caller builds to the user's
 * aiocr path, resolved against the base URL tied to FileApiBaseUrlProvider, and wraps the
 * RecognizeOcrData result in a BaseResponse.
 */
package com.melnoro.ednet.retrofit.service.ai;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeOcrData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

@BaseUrl(FileApiBaseUrlProvider.class)
public interface AiOcrService {

    @POST(AiRetrofitNetUrlConstants.recognizeOcrApi)
    Observable<BaseResponse<RecognizeOcrData>> recognizeOcr(@Path("userId") int userId, @Body RequestBody body);
}
