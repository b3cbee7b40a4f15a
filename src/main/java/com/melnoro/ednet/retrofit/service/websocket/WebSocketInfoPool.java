/*
 * Pool of WebSocketInfo objects built on BaseCachePool: onCreateCache makes new instances, the cap
 * is ten, and obtain defers to the base class.
 */
package com.melnoro.ednet.retrofit.service.websocket;

import com.melnoro.ednet.retrofit.model.aigc.WebSocketInfo;

/**
 * WebSocketInfo 的缓存池
 */
public class WebSocketInfoPool extends BaseCachePool<WebSocketInfo> {

    /**
     * 创建一个新的 WebSocketInfo 对象
     */
    @Override
    public WebSocketInfo onCreateCache() {
        return new WebSocketInfo();
    }

    @Override
    public WebSocketInfo obtain(String key) {
        return super.obtain(key);
    }

    @Override
    public int onSetupMaxCacheCount() {
        return 10;
    }

}
