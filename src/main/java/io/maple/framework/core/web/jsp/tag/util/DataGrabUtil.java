/*
 * Looks up the name of an administrative area code in the cached "dict_system_area_info"
 * dictionary and returns the VAL field of the matching item.
 */
package io.maple.framework.core.web.jsp.tag.util;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.data.MapEx;

import org.springframework.stereotype.Component;

@Component("mapleDataGrabUtil")
public class DataGrabUtil {
	
	/**
	 * 获取地区名称
	 */
	public static String getAdministrativeDivisionName(String code) {
		return ((MapEx) KitAppCacheManager
				.getDictCache()
				.get("dict_system_area_info")
				.getItemsMap()
				.get(code))
				.getString("VAL");
	}
}
