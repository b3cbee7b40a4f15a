/*
 * Returns NetConfig.userApiGoUrl with a trailing slash, distinct from the userApiUrl used by
 * UserApiBaseUrlProvider.
 */
package com.melnoro.ednet.retrofit.service;

import app.net.client.api.BaseUrlProvider;
import app.net.url.NetConfig;

public class WSUserApiBaseUrlProvider implements BaseUrlProvider {

    @Override
    public String baseUrl() {
        return NetConfig.userApiGoUrl + "/";
    }
}
