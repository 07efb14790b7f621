package io.maple.framework.core.event.base;

/**
 * Events dispatched through onEvent. Events named by a string use onCustomEvent instead and need
 * no entry here.
 */
public enum EventEnum {

	AFTER_ROLE_ADDED,
	AFTER_ROLE_MODIFIED,
	
	/******用户组-事件定义******/
	AFTER_GROUP_ADDED,			//用户组添加事件
	AFTER_GROUP_MODIFIED,		//用户组编辑事件
	AFTER_GROUP_REMOVE,			//用户组删除				
	
	/****经营区域******/
	AFTER_AREA_ADDED,			//经营区域添加
	AFTER_AREA_MODIFIED,		//经营区域修改
	AFTER_AREA_REMOVED,			//经营区域删除
	
	BEFORE_USER_ADDED,
	BEFORE_USER_REMOVED,
	
	/****用户删除事件****/
	AFTER_USER_REMOVED,
	
	/****缓存字典新增、修改事件****/
	AFTER_CACHE_DICT_ADDED_OR_MODIFIED,
	
	/****缓存字典删除事件****/
	AFTER_CACHE_DICT_REMOVED,
}
