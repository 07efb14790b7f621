package io.maple.framework.core.cache.ehcache;

import com.google.common.collect.Maps;

import io.maple.framework.core.cache.Cacher;

import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * EhCache装饰器
 *
 */
public class EhCacheWrapper implements Cacher {

	// 缓存对象

	private final Cache CACHE;

	public EhCacheWrapper(Cache cache){
		this.CACHE = cache;
	}

	/**
	 * 从缓存中读取一个Item
	 * @param prefix
	 * @param key
	 * @return
	 */
	@Override
	public Object get(String prefix, String key) {
		// Items live in the map stored under the prefix, like the fields of a Redis hash.
		Map<?, ?> items = this.getAll(prefix);
		if(items == null)
			return null;
		return items.get(key);
	}

	/**
	 * 从缓存中删除一个Item
	 * @param prefix
	 * @param key
	 */
	@Override
	public void remove(String prefix, String key) {
		Map<?, ?> items = this.getAll(prefix);
		if(items != null)
			items.remove(key);
	}

	/**
	 * 将一个值放到缓存中
	 * @param prefix
	 * @param key
	 * @param item
	 */
	@Override
	public void put(String prefix, String key, Object item) {
		// The item goes into the prefix's map, which is created on first use.
		if(!this.CACHE.isKeyInCache(prefix))
			this.reset(prefix);
		((Map<String, Object>) this.getAll(prefix)).put(key, item);
	}

	/**
	 * 重置Cacher对象里的所有数据
	 */
	@Override
	public void reset(String prefix) {
		// 将缓存置为空
		this.CACHE.put(new Element(prefix, Maps.newHashMap()));
	}

	/**
	 * 得到前缀对应的map
	 * @return
	 */
	@Override
	public Map<?, ?> getAll(String prefix) {
		// Reads the value stored under a key equal to the prefix. The cast fails if that entry is
		// not a Map.
		Element element = this.CACHE.get(prefix);
		return element == null ? null : (Map<?, ?>) element.getValue();
	}

	/**
	 * 判断cache中是否存在某个项
	 * @param key
	 * @return
	 */
	@Override
	public boolean exists(String prefix, String key) {
		// True only when a map is stored under the prefix key and that map holds a non-null value
		// for key.
		return this.CACHE.isKeyInCache(prefix) ? this.getAll(prefix).get(key) != null : false;
	}

}
