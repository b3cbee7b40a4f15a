// Stand-in for the Baidu OCR SDK (not served here): OCR reports that it is not available.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
