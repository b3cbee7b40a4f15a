/*
 * Returns NetConfig.mindApiUrl with a trailing slash appended each time baseUrl is called.
 */
package com.melnoro.ednet.retrofit.service;

import app.net.client.api.BaseUrlProvider;
import app.net.url.NetConfig;

public class AiApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.mindApiUrl + "/";
    }
}
