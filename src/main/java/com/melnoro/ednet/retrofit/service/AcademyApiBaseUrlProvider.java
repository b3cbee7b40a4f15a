/*
 * Returns NetConfig.academyApiUrl unchanged; unlike the other providers shown, it appends no
 * trailing slash.
 */
package com.melnoro.ednet.retrofit.service;

import app.net.client.api.BaseUrlProvider;
import app.net.url.NetConfig;

public class AcademyApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.academyApiUrl;
    }
}
