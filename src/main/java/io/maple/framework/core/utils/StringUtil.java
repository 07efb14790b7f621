package io.maple.framework.core.utils;

/**
 * 字符串工具类,在Apache的StringUtils基础上进行封装
 *
 */
public class StringUtil extends org.apache.commons.lang3.StringUtils {

}
