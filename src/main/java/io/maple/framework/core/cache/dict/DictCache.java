/*
 * Caches data dictionaries by name, each holding its items as filled in by the dictionary service.
 * build() loads every dictionary, and build(String) refreshes one: it stores the dictionary if the
 * service still finds it and removes the cached copy otherwise. fetchDictItemMap returns a cached
 * dictionary's item map, or null when nothing is cached under that name.
 */
package io.maple.framework.core.cache.dict;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.CacheDict;
import io.maple.framework.system.service.CacheDictService;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 数据字典缓存
 *
 */
public class DictCache extends CacheBase implements Cache {

	// cache key prefix
	private static final String CACHE_ELEMENT_KEY_PREFIX = DictCache.class.getName();

	// 获取缓存服务
	public CacheDictService getService(){
		// The bean is looked up by the name cacheDictService on every call.
		return Application.fetchBean("cacheDictService", CacheDictService.class);
	}

	@Override
	public CacheDict get(String dictName){
		// Overridden only to narrow the return type to CacheDict.
		return super.get(dictName);
	}

	@Override
	public void build() {
		CacheDictService service = getService();
		List<CacheDict> dicts = service.fetchDicts();
		for(CacheDict dict:dicts){
			// Items are filled before the put, so the dictionary is cached with its items already
			// loaded.
			service.fillDictItems(dict);
			this.put(dict.getName(), dict);
		}
	}

	// 重新构建指定名称的缓存
	public void build(String dictName){
		CacheDictService service = getService();
		CacheDict dict = service.fetchDictByName(dictName);
		if(dict != null){
			service.fillDictItems(dict);
			this.put(dictName, dict);
		}else {
			// A dictionary the service no longer finds is dropped, so get returns null instead of
			// stale items.
			this.remove(dictName);
		}
	}

	// 按字典名称得到结构为key-value的map
	public LinkedHashMap fetchDictItemMap(String dictName){
		CacheDict dict = this.get(dictName);
		if(dict == null){
			return null;
		}
		return dict.getItemsMap();
	}

	@Override
	protected String getKeyPrefix() {
		return CACHE_ELEMENT_KEY_PREFIX;
	}

}
