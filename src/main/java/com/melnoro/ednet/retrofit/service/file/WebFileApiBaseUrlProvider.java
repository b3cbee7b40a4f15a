/*
 * Gives WebFileApiService NetConfig.mindApiUrl plus a trailing slash, so relative paths resolve
 * beneath it.
 */
package com.melnoro.ednet.retrofit.service.file;

import app.net.client.api.BaseUrlProvider;

import app.net.url.NetConfig;

/**
 * web前端项目的文件服务器
 * */
public class WebFileApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.mindApiUrl + "/";
    }
}
