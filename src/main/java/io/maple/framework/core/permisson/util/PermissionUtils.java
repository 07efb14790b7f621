package io.maple.framework.core.permisson.util;

import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AreaPermissionResult;
import io.maple.framework.system.service.AreaPermissionService;

/**
 * 权限操作工具类
 */
public abstract class PermissionUtils {

	/**
	 * 获得区域权限服务
	 * @return 区域权限服务
	 */
	private static AreaPermissionService getAreaPermissionService() {
		// The service is fetched from Application on every call. This class caches nothing.
		return Application.fetchBean(AreaPermissionService.class);
	}
	
	/**
	 * 获得可用的区域代码
	 * @param item ItemCode
	 * @return 可用的区域代码
	 */
	public static AreaPermissionResult getAvailableAreaCodes(long item) {
		return getAreaPermissionService().getAvailableAreaCodes(item);
	}
	
	/**
	 * 获得可用的区域代码
	 * @param bizItemCode ItemCode
	 * @param rootAreaCode 根区域代码（为空时按ItemCode获取）
	 * @return 可用的区域代码
	 */
	public static AreaPermissionResult getAvailableAreaCodes(long bizItemCode, String rootAreaCode) {
		// A blank rootAreaCode falls back to the lookup by item code alone.
		return StringUtil.isNotBlank(rootAreaCode)?getAreaPermissionService().getAvailableAreaCodes(bizItemCode, rootAreaCode):getAvailableAreaCodes(bizItemCode);
	}
	
	/**
	 * 获得区域权限
	 * @return 可用的区域代码
	 */
	public static AreaPermissionResult getAvailableAreaCodesS() {
		// Unlike the other methods, this one takes no item code and returns the result of
		// findAreaPermissions.
		return getAreaPermissionService().findAreaPermissions();
	}
	
	/**
	 * 查看当前用户是否具有该ItemCode的权限
	 * @param item ItemCode
	 * @return 当前用户是否具有该ItemCode的权限
	 */
	public static boolean hasPermissionArea(long item){
		return getAreaPermissionService().hasPermissionArea(item);
	}
	
}
