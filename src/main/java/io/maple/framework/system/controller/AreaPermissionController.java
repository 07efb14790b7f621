/*
 * HTTP endpoints under /sys/areaPermission for a role's business-data permission on one area node:
 * grant, revoke, fetch, a detail dialog, the list of permission definitions and saving a changed
 * value. Handlers read roleId and nodeId from the request and delegate to AreaPermissionService.
 * The detail dialog also uses AreaService for the node's path and loads the role through Fetcher.
 * Opening the dialog creates the permission record if none exists, so the later savePermission
 * request can refer to it by permissionId.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.dao.hibernate.Fetcher;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.entity.RoleAreaBizDataPermission;
import io.maple.framework.system.entity.RoleEntity;
import io.maple.framework.system.service.AreaPermissionService;
import io.maple.framework.system.service.AreaService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("prototype")
@RequestMapping("/sys/areaPermission")
public class AreaPermissionController extends FreemarkerBaseController {

	@Autowired
	private AreaPermissionService areaPermissionService;
	@Autowired
	private AreaService<AreaInfoEntity> areaService;


	@ResponseBody
	@PostMapping("allocatePermission")
	public Object allocatePermission() {
		// Grants with the fixed third argument "0", unlike the two-argument allocate used by
		// permissionDetail.
		areaPermissionService.allocate(requestString("roleId"), requestString("nodeId"), "0");
		return responseSuccess();
	}

	@ResponseBody
	@PostMapping("deallocatePermission")
	public Object deallocatePermission() {
		areaPermissionService.deallocate(requestString("roleId"), requestString("nodeId"));
		return responseSuccess();
	}

	@ResponseBody
	@PostMapping("fetchPermission")
	public Object fetchPermission() {
		// The record is returned as is and can be null when nothing has been allocated yet, as
		// permissionDetail's check shows.
		return areaPermissionService.getRolePermission(requestString("roleId"), requestString("nodeId"));
	}

	@RequestMapping("permissionDetail")
	public String permissionDetail() {
		String roleId = requestString("roleId");
		String areaCode = requestString("nodeId");
		RoleEntity role = Fetcher.find(RoleEntity.class).getById(String.valueOf(roleId));
		String areaPathString = areaService.getPathString(areaCode);
		RoleAreaBizDataPermission p = areaPermissionService.getRolePermission(roleId, areaCode);
		// A first view of the detail creates the permission, so the form always has a permissionId
		// to save against.
		if (p == null) p = areaPermissionService.allocate(roleId, areaCode);
		MapEx data = getData();
		// These values go into the form data so that the save request returns permissionId, the
		// values and inheritable.
		data.set("permissionValueS", p.getPermissionValueS());
		data.set("permissionValue", p.getPermissionValue());
		data.set("permissionId", p.getId());
		String roleName = role.getRoleName();
		data.set("roleName", role.getRoleName());
		data.set("areaPath", areaPathString);
		data.set("inheritable", p.getInheritable());
		addFormData(data);
		// roleName and areaPath are also passed as template data for display, apart from the form
		// fields.
		addTmplData("roleName", roleName);
		addTmplData("areaPath", areaPathString);
		return executeDialog("/sys/permission/areaBizDataPermissionDetail.ftl");
	}

	@ResponseBody
	@PostMapping("fetchAreaBizDataDefines")
	public Object fetchAreaBizDataDefines() {
		// The definitions are wrapped in the standard list response.
		return responseList(areaPermissionService.getAreaBizDataDefines());
	}

	@ResponseBody
	@PostMapping("savePermission")
	public void savePermission() {
		MapEx data = getData();
		long permissionId = data.getLong("permissionId");
		// Both flags follow checkbox semantics: only the key's presence counts, so
		// inheritable="false" still yields true.
		boolean inherit = data.containsKey("inherit");
		boolean inheritable = data.containsKey("inheritable");
		// A missing permissionValueS falls back to "0".
		String permissionValueS = data.getString("permissionValueS", "0");
		areaPermissionService.modifyPermissionValue(permissionId, permissionValueS, inheritable, inherit);
	}

}
