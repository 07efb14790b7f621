/*
 * Cache type that inherits CacheBase storage, returns its own key prefix through getKeyPrefix and
 * has an empty build step.
 */
package io.maple.framework.core.cache.totp;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;

public class TOTPRetryLimitCache extends CacheBase implements Cache {
    private static final String CACHE_ELEMENT_KEY_PREFIX = "__kit_totp_retry_limit_cache_key_";

    @Override
    public void build() {

    }

    @Override
    protected String getKeyPrefix() {
        return CACHE_ELEMENT_KEY_PREFIX;
    }
}
