package io.maple.framework.core.cache.appsetting;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.utils.Converter;
import io.maple.framework.system.entity.AppSettingsEntity;

import java.util.List;

/**
 * AppSetting Cache Util Class
 *
 */
public abstract class AppSettingUtils {

	// rebuild cache
	public static void rebuildCache(){
		KitAppCacheManager.rebuildAppSettingCache();
	}

	// fetch system setup item
	public static AppSettingsEntity fetchItem(String code){
		return KitAppCacheManager.getAppSettingCache().get(code);
	}

	// fetch setup item value
	public static String getItemValue(String code){
		AppSettingsEntity item = KitAppCacheManager.getAppSettingCache().get(code);
		// Returns null when the code is not cached.
		return item == null ? null : item.getValue();
	}

	// fetch system setup item to long value
	public static long getItemValueLong(String code){
		AppSettingsEntity item = KitAppCacheManager.getAppSettingCache().get(code);
		// An uncached code yields 0, the same as a stored value that converts to 0.
		return item == null ? 0 : Converter.toLong(item.getValue());
	}

	// fetch system setup item to int value
	public static int getItemValueInt(String code){
		AppSettingsEntity item = KitAppCacheManager.getAppSettingCache().get(code);
		// An uncached code yields 0, the same as a stored value that converts to 0.
		return item == null ? 0 : Converter.toInt(item.getValue());
	}

	// fetch system setup item to double value
	public static double getItemValueDouble(String code){
		AppSettingsEntity item = KitAppCacheManager.getAppSettingCache().get(code);
		return item == null ? 0D : Converter.toDouble(item.getValue());
	}

	// update cache item
	public static void putItem(AppSettingsEntity item){
		// Stores the item under its code.
		KitAppCacheManager.getAppSettingCache().put(item);
	}

	// remove cache item
	public static void removeItem(String code){
		KitAppCacheManager.getAppSettingCache().remove(code);
	}

	// remove cache items
	public static void removeItems(List<AppSettingsEntity> items){
		AppSettingCache cache = KitAppCacheManager.getAppSettingCache();
		for(AppSettingsEntity item:items){
			// Each entity is removed by its code. A null list throws before anything is removed.
			cache.remove(item);
		}
	}

	// remove cache items
	public static void removeItemsByCode(List<String> codeList){
		AppSettingCache cache = KitAppCacheManager.getAppSettingCache();
		for(String code:codeList){
			// Codes with no cached entry are passed to remove all the same.
			cache.remove(code);
		}
	}

}
