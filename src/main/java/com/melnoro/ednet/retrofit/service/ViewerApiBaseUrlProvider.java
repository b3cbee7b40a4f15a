/*
 * Returns NetConfig.viewerUrl with a trailing slash appended each time baseUrl is called.
 */
package com.melnoro.ednet.retrofit.service;

import app.net.client.api.BaseUrlProvider;
import app.net.url.NetConfig;

public class ViewerApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.viewerUrl + "/";
    }
}
