/*
 * Lowercases before converting, so "ORG_USER" becomes "org_user" and then "orgUser"; null is
 * returned as null.
 */
package io.maple.framework.core.utils;

import cn.hutool.core.util.StrUtil;

/**
 * Map相关的工具类
 *
 */
public class MapUtils {

	/**
	 * 下划线命名转为驼峰命名,不区分大小写,如 ORG_USER --> orgUser
	 */
	public static String convertToHumpString(String str) {
		return str == null ? null : StrUtil.toCamelCase(str.toLowerCase());
	}
}
