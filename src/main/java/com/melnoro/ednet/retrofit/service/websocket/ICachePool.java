package com.melnoro.ednet.retrofit.service.websocket;

import com.melnoro.ednet.retrofit.model.aigc.ICacheTarget;

/**
 * A pool of reusable targets. The self-bound T lets each pooled object hand back its own type.
 */
public interface ICachePool<T extends ICacheTarget<T>> {
    /**
     * 设置缓存的最大个数
     *
     * @return 缓存数量
     */
    int onSetupMaxCacheCount();

    /**
     * 获取缓存后的回调
     * @param cacheTarget 缓存对象
     * @return 缓存目标对象
     */
    T onObtainCacheAfter(ICacheTarget<T> cacheTarget);

    /**
     * 创建一个缓存目标对象。
     *
     * @return 新的缓存目标对象
     */
    T onCreateCache();

    /**
     * 通过key 获取到一个可用的缓存
     */
    T obtain(String key);

}
