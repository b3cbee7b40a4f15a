package com.melnoro.ednet.retrofit.service.websocket;

import com.melnoro.ednet.retrofit.model.aigc.ICacheTarget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps up to onSetupMaxCacheCount objects per key. Below the limit obtain creates a new object;
 * at the limit it reuses the oldest one of that key, reset, and moves it to the end.
 */
public abstract class BaseCachePool<T extends ICacheTarget<T>> implements ICachePool<T> {
    private final Map<String, LinkedList<T>> mPool = new HashMap<>();

    @Override
    public T obtain(String key) {
        LinkedList<T> cacheChain = mPool.get(key);
        if (cacheChain == null) {
            cacheChain = new LinkedList<>();
            mPool.put(key, cacheChain);
        }
        if (cacheChain.size() < onSetupMaxCacheCount()) {
            T cache = onCreateCache();
            cacheChain.addLast(cache);
            return cache;
        }
        T cache = cacheChain.removeFirst();
        cacheChain.addLast(cache);
        return onObtainCacheAfter(cache);
    }

    @Override
    public T onObtainCacheAfter(ICacheTarget<T> cacheTarget) {
        return cacheTarget.reset();
    }
}
