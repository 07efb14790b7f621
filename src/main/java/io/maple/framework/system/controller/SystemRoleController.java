/*
 * Handles role administration: paged role search, an add or edit dialog, saving and deleting
 * roles, and adding or removing users on a role. Saving and deleting rebuild the dict_system_roles
 * entry of the dictionary cache after the service call; membership changes leave the cache alone.
 * Both user lists for a role use the same service query and differ only by a notInRole flag.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.RoleEntity;
import io.maple.framework.system.service.SystemRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/role")
@Scope("prototype")
public class SystemRoleController extends FreemarkerBaseController {

	@Autowired
	private SystemRoleService systemRoleService;

	@ResponseBody
	@RequestMapping("/fetchRolePage")
	public Object fetchRolePage(int pageNow, int pageSize) {
		return systemRoleService.findRolePage(pageNow, pageSize, this.getData());
	}

	@RequestMapping("/entry")
	public String entry(String id) {
		MapEx data = new MapEx<>();
		// A blank id opens an empty form for a new role; otherwise the form is filled from the
		// stored role.
		if (StringUtil.isNotBlank(id)) {
			data = systemRoleService.findDataById(RoleEntity.class, id);
		}

		this.addFormData(data);
		return this.executeDialog("/sys/role/roleDialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/saveRole")
	public Object saveRole() {
		MapEx data = this.getData();
		data.set("userId", this.getCurrentUserId());
		systemRoleService.saveRoleInfo(data);

		// The rebuild runs only after the save returns, so if the service throws, the cache is not
		// rebuilt.
		KitAppCacheManager.getDictCache().build("dict_system_roles");
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/removeRoles")
	public Object removeRoles() {
		// Ids come from the no-argument requestIdList, whereas removeUserByRoleId reads the ids
		// parameter by name.
		systemRoleService.deleteRoles(this.requestIdList());

		KitAppCacheManager.getDictCache().build("dict_system_roles");
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/fetchUserByRoleId")
	public Object fetchUserByRoleId(int pageNow, int pageSize) {
		return systemRoleService.findUserList(pageNow, pageSize, this.getData());
	}

	@ResponseBody
	@RequestMapping("/fetchUserNotInRoleId")
	public Object fetchUserNotInRoleId(int pageNow, int pageSize) {
		MapEx params = this.getData();
		// Setting notInRole to true makes the same query return the users outside the role instead
		// of its members.
		params.set("notInRole", true);
		return systemRoleService.findUserList(pageNow, pageSize, params);
	}

	@ResponseBody
	@RequestMapping("/assignUserByRoleId")
	public Object assignUserByRoleId() {
		String roleId = this.requestString("roleId");// 角色ID
		// The users to add are taken from the default id list of the request.
		systemRoleService.addRoleUsers(roleId, this.requestIdList());
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/removeUserByRoleId")
	public Object removeUserByRoleId() {
		List<String> idLists = this.requestIdList("ids");
		String roleId = this.requestString("roleId");
		systemRoleService.removeUserByRoleId(roleId, idLists);
		return this.responseSuccess();
	}

	/** 获取角色列表 */
	@ResponseBody
	@RequestMapping("/fetchRoleList")
	public Object fetchRoleList() {
		// The service's role list is returned as is, with no paging or filters applied.
		return systemRoleService.findRolesList();
	}
}
