package io.maple.framework.core.cache.dict;

/**
 * 系统中内置的数据字典
 *
 */
public abstract class ApplicationDicts {

	// 系统所有表
	public final static String DICT_SYSTEM_ALL_TABLES = "dict_system_all_tables";

	// 系统菜单图标
	public final static String DICT_SYSTEM_MENU_ICON = "dict_system_menu_icon";

	// 系统菜单类型
	public final static String DICT_SYSTEM_MENU_TYPE = "dict_system_menu_type";

	// 是否类型
	public final static String DICT_SYSTEM_YES_OR_NO = "dict_system_yes_or_no";

	// 系统缓存类型
	public final static String DICT_SYSTEM_CACHE_TYPE = "dict_system_cache_type";

	// 系统角色的id和roleName
	public final static String DICT_SYSTEM_ROLES = "dict_system_roles";

	// 系统用户的id和showName
	public final static String DICT_SYSTEM_USER = "dict_system_user";

	// 区域信息
	public final static String DICT_SYSTEM_AREA_INFO = "dict_system_area_info";
}
