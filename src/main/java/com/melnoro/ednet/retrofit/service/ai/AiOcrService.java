package com.melnoro.ednet.retrofit.service.ai;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeOcrData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import q.f0;

import t.b0.a_2;
import t.b0.o_2;
import t.b0.s_2;

/**
 * Paired with the file API base provider, while speech recognition in AiService goes through the
 * AI API base provider.
 */
@BaseUrl(FileApiBaseUrlProvider.class)
public interface AiOcrService {

    /**
     * The OCR template contains {userId}, so the user id must be supplied along with the request
     * body.
     */
    @o_2(AiRetrofitNetUrlConstants.recognizeOcrApi)
    h_2<BaseResponse<RecognizeOcrData>> recognizeOcr(@s_2("userId") int userId, @a_2 f0 body);
}
