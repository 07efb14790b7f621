/*
 * Shared cache logic that stores items through a Cacher under a per-cache key prefix, choosing
 * Redis or local mode from the app config's cache type.
 */
package io.maple.framework.core.cache;

import io.maple.framework.listener.Application;

import java.util.Map;

public abstract class CacheBase {
    /**
     * 当前应用
     */
    protected Application app;
    /**
     * 缓存器
     */
    protected Cacher cacher;

    /**
     * 是否用分布式缓存
     */
    private boolean distributedCache;

    /**
     * 分布缓存键前缀
     */
    private String cacheName = "";

    /**
     * setCacher must run first, since the local branch calls reset, which goes through cacher.
     */
    public void initialize(Application application) {
        this.app = application;
        this.distributedCache = "redis".equalsIgnoreCase(app.getAppConfig().getCacheType());
        if (!this.distributedCache) {
            reset();
        } else {
            // Redis keys get the configured cache name as a namespace, e.g. name app and key
            // prefix dict give app:dict; in local mode the name stays empty.
            cacheName = app.getAppConfig().getRedisCacheName() + ":";
        }
    }

    protected Map getData() {
        return cacher.getAll(getCachedKeyPrefix());
    }

    public void reset() {
        cacher.reset(getCachedKeyPrefix());
    }

    public String getCachedKeyPrefix() {
        return cacheName + getKeyPrefix();
    }

    protected abstract String getKeyPrefix();

    /**
     * Redis mode asks cacher per key; local mode fetches the whole prefix map with getAll and
     * reads or edits that map.
     */
    public <T> T get(String key) {
        if (distributedCache) {
            return (T) cacher.get(this.getCachedKeyPrefix(), key);
        }
        return (T) getData().get(key);
    }

    public void remove(String key) {
        if (distributedCache) {
            cacher.remove(this.getCachedKeyPrefix(), key);
        } else {
            getData().remove(key);
        }
    }

    public void put(String key, Object item) {
        if (distributedCache) {
            cacher.put(this.getCachedKeyPrefix(), key, item);
        } else {
            getData().put(key, item);
        }
    }

    /**
     * Unlike get, put and remove, this asks cacher directly in either mode.
     */
    public boolean exists(String key) {
        return cacher.exists(this.getCachedKeyPrefix(), key);
    }

    public void setCacher(Cacher cacher) {
        this.cacher = cacher;
    }
}
