/*
 * Implements Cacher on Redis hashes: the prefix is the hash key and each item key is a field in
 * that hash. Every call goes straight to Redis through the template's hash operations, so nothing
 * is held locally.
 */
package io.maple.framework.core.cache.redis;

import io.maple.framework.core.cache.Cacher;

import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * HashMap Cacher wrapper of Spring Redis
 *
 */
public class SpringRedisCacheWrapper implements Cacher {

    private final RedisTemplate<String, Object> CACHE;

    public SpringRedisCacheWrapper(RedisTemplate<String, Object> cache){
        this.CACHE = cache;
    }

    @Override
    public Object get(String prefix, String key) {
        return CACHE.opsForHash().get(prefix, key);
    }

    @Override
    public void remove(String prefix, String key) {
        CACHE.opsForHash().delete(prefix, key);
    }

    @Override
    public void put(String prefix, String key, Object item) {
        CACHE.opsForHash().put(prefix, key, item);
    }

    /**
     * Bulk deletion according to key
     * @param prefix
     */
    @Override
    public void reset(String prefix) {
        // Reads the field set first, then deletes the fields one at a time. Redis drops a hash
        // once its last field is gone.
        Set<Object> keys = CACHE.opsForHash().keys(prefix);
        for(Object key:keys){
            CACHE.opsForHash().delete(prefix, key);
        }
    }

    @Override
    public Map getAll(String prefix) {
        // Returns every field and value in the prefix's hash; for a missing hash Redis gives an
        // empty map.
        return CACHE.opsForHash().entries(prefix);
    }

    @Override
    public boolean exists(String prefix, String key) {
        return CACHE.opsForHash().hasKey(prefix, key);
    }

}
