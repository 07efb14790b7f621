/*
 * Loads every application setting from the setting service into the cache, keyed by each entry's
 * code, and lets single entries be added or removed by that same code. getKeyPrefix supplies the
 * fixed prefix that the inherited cache base asks for.
 */
package io.maple.framework.core.cache.appsetting;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AppSettingsEntity;
import io.maple.framework.system.service.AppSettingService;

import java.util.List;

/**
 * 系统配置项缓存
 *
 */
public class AppSettingCache extends CacheBase implements Cache {

	// cache key prefix
	private final static String CACHE_ELEMENT_KEY_PREFIX = "__kit_appsetting_cache_key_";

	public AppSettingCache(){}

	@Override
	public void build() {
		// The service is fetched from the application context on each build rather than held in a
		// field.
		AppSettingService service = Application.fetchBean(AppSettingService.class);
		List<AppSettingsEntity> appSettingsItems = service.fetchAllItems();
		for(AppSettingsEntity item:appSettingsItems){
			// Each entry goes through put(AppSettingsEntity) below, so it is stored under its
			// code.
			this.put(item);
		}
	}

	@Override
	protected String getKeyPrefix() {
		return CACHE_ELEMENT_KEY_PREFIX;
	}

	// put item
	public void put(AppSettingsEntity item){
		this.put(item.getCode(), item);
	}

	// remove item
	public void remove(AppSettingsEntity item){
		// Removal is by code, so the entity passed here must carry the code it was stored under.
		this.remove(item.getCode());
	}
}
