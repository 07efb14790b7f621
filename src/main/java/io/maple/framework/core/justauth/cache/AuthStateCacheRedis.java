/*
 * Backs JustAuth's OAuth state cache with Redis through the AppRedisHelper given to the
 * constructor, so a state written when the login redirect is built can be read back when the
 * callback arrives; each method passes straight to the matching helper call.
 */
package io.maple.framework.core.justauth.cache;

import io.maple.framework.core.cache.redis.AppRedisHelper;

import me.zhyd.oauth.cache.AuthStateCache;

public class AuthStateCacheRedis implements AuthStateCache {

    private AppRedisHelper appRedisHelper;

    public AuthStateCacheRedis(AppRedisHelper appRedisHelper) {
        this.appRedisHelper = appRedisHelper;
    }

    @Override
    public void cache(String key, String value) {
        appRedisHelper.set(key, value);
    }

    /**
     * 缓存，带过期时间
     *
     * @param key     缓存的key
     * @param value   缓存的内容
     * @param timeout 指定缓存的过期时间
     */
    @Override
    public void cache(String key, String value, long timeout) {
        // Integer division truncates: a 1500 ms timeout becomes 1 second, and any timeout under
        // 1000 ms becomes 0.
        final int second = (int) (timeout / 1000); // 毫秒转化为秒
        appRedisHelper.setex(key, second, value);
    }

    /**
     * 获取缓存内容
     *
     * @param key 缓存key
     * @return 缓存内容
     */
    @Override
    public String get(String key) {
        return appRedisHelper.get(key);
    }

    /**
     * 是否存在key，如果对应key的value值已过期，也返回false
     *
     * @param key 缓存的key
     * @return true：存在key，并且value没过期；false：key不存在或者已过期
     */
    @Override
    public boolean containsKey(String key) {
        // The "expired means absent" behaviour comes from Redis itself, which drops keys whose TTL
        // has run out.
        return appRedisHelper.exists(key);
    }

    public void remove(String key) {
        appRedisHelper.del(key);
    }
}
