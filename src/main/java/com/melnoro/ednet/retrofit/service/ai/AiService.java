package com.melnoro.ednet.retrofit.service.ai;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeAudioData;
import com.melnoro.ednet.retrofit.service.AiApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import q.f0;

import t.b0.a_2;
import t.b0.o_2;

/**
 * Separate from AiOcrService because this service uses a different base URL provider.
 */
@BaseUrl(AiApiBaseUrlProvider.class)
public interface AiService {

    /**
     * The speech template has no user segment, so only the body is sent.
     */
    @o_2(AiRetrofitNetUrlConstants.recognizeAudioApi)
    h_2<BaseResponse<RecognizeAudioData>> recognizeAudio(@a_2 f0 body);
}
