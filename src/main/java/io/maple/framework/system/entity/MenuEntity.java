/*
 * Carries one menu entry for the current user, with nested entries held in childList; it is a
 * plain data object and is not mapped to a table.
 */
package io.maple.framework.system.entity;

import java.util.List;

import lombok.Data;

/**
 * 当前用户菜单(一级菜单带二级菜单childList)，不入库
 */
@Data
public class MenuEntity {

	private String objId;

	private String parentId;

	private String menuName;

	private String tagName;

	private String menuUrl;

	private String menuIcon;

	private String authTag;

	private List<MenuEntity> childList;

}
