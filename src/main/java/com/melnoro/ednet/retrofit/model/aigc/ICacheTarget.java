package com.melnoro.ednet.retrofit.model.aigc;

/**
 * An object kept in an ICachePool. The pool calls reset before it hands a reused object out again.
 */
public interface ICacheTarget<T> {
    /**
     * 重置缓存对象的数据
     *
     * @return 重置后的对象
     */
    T reset();
}
