/*
 * Reflection helpers that create instances through a no-argument constructor and test whether a
 * class is a Collection or Map type.
 */
package io.maple.framework.core.utils;

import java.util.Collection;
import java.util.Map;

import io.maple.framework.core.exception.ApplicationException;

/**
 * 类相关的工具类
 *
 */
public class ClassUtil {

	/**
	 * 通过无参构造函数创建类的实例
	 */
	public static Object getNewInstance(Class<?> clazz) {
		try {
			// Needs a declared no-argument constructor; any reflective failure becomes an
			// ApplicationException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ApplicationException("创建类<" + clazz.getName() + ">的实例失败", e);
		}
	}

	/**
	 * 根据类名创建类的实例,类不存在或无法实例化时返回null
	 */
	public static Object getNewInstance(String className) {
		try {
			return getNewInstance(Class.forName(className));
		} catch (Exception e) {
			// Load failures and the wrapped ApplicationException both end here, so callers get
			// null instead of an exception.
			return null;
		}
	}

	/**
	 * 获取类的简单名称(不含包名)
	 */
	public static String getSimpleName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/**
	 * 是否为集合类型
	 */
	public static boolean isCollection(Class<?> clazz) {
		return Collection.class.isAssignableFrom(clazz);
	}

	/**
	 * 是否为Map类型
	 */
	public static boolean isMap(Class<?> clazz) {
		return Map.class.isAssignableFrom(clazz);
	}

	/**
	 * 是否为集合或Map类型
	 */
	public static boolean isCollectionOrMap(Class<?> clazz) {
		return isCollection(clazz) || isMap(clazz);
	}
}
