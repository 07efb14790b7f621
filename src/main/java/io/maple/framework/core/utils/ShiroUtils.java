/*
 * Gives one static entry point that fetches the SampleRealm bean from the application and drops
 * every cached authorization entry, so the next permission check reloads from the realm.
 */
package io.maple.framework.core.utils;

import io.maple.framework.core.shiro.SampleRealm;
import io.maple.framework.listener.Application;

/**
 * Shiro 工具类
 *
 */
public class ShiroUtils {

	/**
	 * 清除所有用户的授权信息缓存，权限变更后重新加载
	 */
	public static void clearAllAuthorizationCache() {
		Application.fetchBean(SampleRealm.class).clearAllCachedAuthorizationInfo();
	}
}
