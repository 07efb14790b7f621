/*
 * Cache type that keeps the storage behaviour it inherits from CacheBase, returns its own key
 * prefix through getKeyPrefix and has an empty build step.
 */
package io.maple.framework.core.cache.shiro;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;

public class CurrentLoginedSessionCache extends CacheBase implements Cache {
    private static final String CACHE_ELEMENT_KEY_PREFIX = "__kit_logined_session_cache_key_";
    @Override
    public void build() {
    }
    @Override
    protected String getKeyPrefix() {
        return CACHE_ELEMENT_KEY_PREFIX;
    }
}
