/*
 * Cache that overrides get, put, remove, exists and getData so they all use one static
 * ConcurrentHashMap in this JVM, which means every SseCache instance sees the same entries.
 */
package io.maple.framework.core.cache.sse;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SseCache extends CacheBase implements Cache {
    private static final String CACHE_ELEMENT_KEY_PREFIX = "__kit_sse_cache_key_";

    @Override
    public void build() {

    }

    @Override
    protected String getKeyPrefix() {
        return CACHE_ELEMENT_KEY_PREFIX;
    }

    // entries are kept in a local in-memory map instead of the base cache
    private static final Map<String, Object> SSE_CACHE = new ConcurrentHashMap<>();

    @Override
    public <T> T get(String key) {
        // Unchecked cast: the type is not checked here, so a mismatch fails with
        // ClassCastException at the caller, and a missing key gives null.
        return (T) SSE_CACHE.get(key);
    }

    @Override
    public Map getData() {
        // Returns the live map, not a copy, so writes through it change the cache.
        return SSE_CACHE;
    }

    @Override
    public void remove(String key) {
        SSE_CACHE.remove(key);
    }

    @Override
    public void put(String key, Object item) {
        // ConcurrentHashMap rejects a null key or value with NullPointerException.
        SSE_CACHE.put(key, item);
    }

    @Override
    public boolean exists(String key) {
        return SSE_CACHE.containsKey(key);
    }
}
