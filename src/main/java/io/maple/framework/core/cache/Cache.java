/*
 * Contract for one named cache: keyed get, put, remove and exists, plus setup calls; CacheManagers
 * calls setCacher, then initialize, then build on each one.
 */
package io.maple.framework.core.cache;

import io.maple.framework.listener.Application;

public interface Cache {
    /**
     * 获取缓存里某一项
     */
    <T> T get(String key);

    /**
     * 删除某一项
     */
    void remove(String key);

    /**
     * 添加某一项，若key存在，将替换其值
     */
    void put(String key, Object item);

    /**
     * 初始化
     */
    void initialize(Application application);

    /**
     * 构建缓存
     */
    void build();

    /**
     * 设置cacher
     */
    void setCacher(Cacher cacher);

    /**
     * 判断是否存在
     */
    boolean exists(String key);
}
