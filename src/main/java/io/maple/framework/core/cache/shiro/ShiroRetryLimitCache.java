/*
 * Cache type that inherits all storage behaviour from CacheBase and only supplies its own key
 * prefix for CacheBase to use; build does nothing.
 */
package io.maple.framework.core.cache.shiro;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;

/**
 * 记录当前用户登录的错误尝次数的缓存存储
 */
public class ShiroRetryLimitCache extends CacheBase implements Cache {

    private static final String CACHE_ELEMENT_KEY_PREFIX = "__kit_shiro_retry_limit_cache_key_";

    @Override
    public void build() {

    }

    @Override
    protected String getKeyPrefix() {
        return CACHE_ELEMENT_KEY_PREFIX;
    }
}
