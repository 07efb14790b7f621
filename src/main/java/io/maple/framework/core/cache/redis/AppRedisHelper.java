package io.maple.framework.core.cache.redis;

import io.maple.framework.listener.Application;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis Caching Utility Class
 *
 */
public class AppRedisHelper {
	/**
	 * Resolved for each instance, and getInstance builds a new instance on every call.
	 */
	private RedisTemplate<String, Object> redisTemplate = Application.fetchBean(RedisTemplate.class);

	// redis key 前缀
	private final String keyPrefix;

	private AppRedisHelper(String keyPrefix){ this.keyPrefix = keyPrefix; }

	public static AppRedisHelper getInstance(String keyPrefix){
		return new AppRedisHelper(keyPrefix);
	}

	/**
	 * Set Cache
	 * @param key
	 * @param value
	 */
	public void  set(Object key, Object value){
		// The key is the prefix plus the key's string form. For example, prefix "user:" and key 42
		// give "user:42".
		redisTemplate.opsForValue().set(keyPrefix + key, value);
	}

	/**
	 * Get Cache Value
	 * @param key
	 * @param <T>
	 * @return
	 */
	public <T> T get(Object key){
		return (T)redisTemplate.opsForValue().get(keyPrefix + key);
	}

	/**
	 * Set Cache with Expire Time (Default is Second)
	 * @param key
	 * @param seconds
	 * @param value
	 */
	public void setex(Object key, int seconds, Object value){
		redisTemplate.opsForValue().set(keyPrefix + key, value, seconds, TimeUnit.SECONDS);
	}

	/**
	 * Delete Cache
	 * @param keys
	 */
	public void del(Object keys){
		// The argument is joined to the prefix as one string, so exactly one Redis key is deleted.
		redisTemplate.delete(keyPrefix + keys);
	}

	/**
	 * Get TTL Time (Default is Second)
	 * @param key
	 * @param unit Second, Millis Second
	 * @return
	 */
	public Long ttl(String key, TimeUnit... unit){
		// Only the first unit is used. With none given, getExpire returns seconds.
		if(unit.length > 0){
			return redisTemplate.getExpire(keyPrefix + key, unit[0]);
		}else {
			return redisTemplate.getExpire(keyPrefix + key);
		}
	}

	/**
	 * Check Exists of Cache
	 * @param key
	 * @return
	 */
	public boolean exists(String key){
		// hasKey can return null, and this maps null to false.
		return Boolean.TRUE.equals(redisTemplate.hasKey(keyPrefix + key));
	}
}
