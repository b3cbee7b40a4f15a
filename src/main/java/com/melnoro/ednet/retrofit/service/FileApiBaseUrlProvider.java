/*
 * Returns NetConfig.masterApiUrl plus a slash; a null field would produce the text "null/".
 */
package com.melnoro.ednet.retrofit.service;

import app.net.client.api.BaseUrlProvider;
import app.net.url.NetConfig;

public class FileApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.masterApiUrl + "/" ;
    }
}
