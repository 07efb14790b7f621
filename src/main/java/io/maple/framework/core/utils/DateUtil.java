/*
 * Formats a date with a pattern through DateFormatUtils, using the default time zone and locale.
 */
package io.maple.framework.core.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具类
 *
 */
public class DateUtil {

	/**
	 * 按指定格式格式化日期
	 */
	public static String format(Date date, String pattern) {
		return DateFormatUtils.format(date, pattern);
	}
}
