/*
 * String.format templates for the chat URL: token, text, then integer type.
 */
package com.melnoro.ednet.retrofit.service.websocket;

public interface AIGCRetrofitNetUrlConstants {

    String AITextApi = "api/ai/gpt/chat?token=%s&txt=%s&type=%d";
    String AITextApiTest = "ws/ai/gpt/chat?token=%s&txt=%s&type=%d";

}
