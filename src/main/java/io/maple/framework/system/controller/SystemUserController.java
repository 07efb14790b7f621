/*
 * Handles user administration: paged search, an edit dialog preloaded with the user's role ids,
 * saving and removal, password change and reset, and switching or resetting TOTP. Saving and
 * removal rebuild the dict_system_user entry of the dictionary cache after the service call. A
 * password change always targets the signed-in user. resetPassword first requires the caller to be
 * the super user for the current mode or to hold the sys:user:resetPassword permission.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.SystemUserService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/user")
@Scope("prototype")
public class SystemUserController extends FreemarkerBaseController {

	@Autowired
	private SystemUserService systemUserService;

	@ResponseBody
	@RequestMapping("/fetchUserPage")
	public Object fetchUserPage(int pageNow, int pageSize) {
		return systemUserService.findUserPage(pageNow, pageSize, this.getData());
	}

	@RequestMapping("/entry")
	public String entry(String id) {
		MapEx data = new MapEx<>();
		if (StringUtils.isNotBlank(id)) {
			data = systemUserService.findDataById(UserEntity.class, id);
			// Role ids are added to the form only when an existing user is being edited.
			data.set("roleIds", systemUserService.getRoleIdsByUserId(id));
		}

		this.addFormData(data);
		return this.executeDialog("/sys/user/userDialog.ftl");
	}

	@ResponseBody
	@RequestMapping("/saveUser")
	public Object saveUser() {
		systemUserService.saveUserInfo(this.getData());

		KitAppCacheManager.getDictCache().build("dict_system_user");
		return this.responseSuccess();
	}

	@ResponseBody
	@RequestMapping("/removeUser")
	public Object removeUser() {
		List<String> idLists = this.requestIdList("ids");
		// The current user's id is passed to the service along with the ids to remove.
		systemUserService.removeUser(idLists, getCurrentUserId());

		KitAppCacheManager.getDictCache().build("dict_system_user");
		return this.responseSuccess();
	}

	@RequestMapping("/amendPassword")
	public String amendPassword() {
		MapEx data = new MapEx<>();
		// The dialog loads the signed-in user's own record; with no user id, the form stays empty.
		String userId = this.getCurrentUserId();
		if (StringUtils.isNotBlank(userId)) {
			data = systemUserService.findDataById(UserEntity.class, userId);
		}
		this.addFormData(data);
		return this.executeDialog("/sys/system/amendPassword.ftl");
	}

	@ResponseBody
	@RequestMapping("/savePwd")
	public Object savePwd() {
		MapEx<String, String> data = new MapEx<>();
		// Only the id, surePassWord and oldpassWord are forwarded, and the id comes from the
		// signed-in user rather than the request, so this changes only the caller's own password.
		data.put("id", this.getCurrentUserId());
		data.put("surePassWord", requestString("surePassWord"));
		data.put("oldpassWord", requestString("oldpassWord"));
		systemUserService.savePassword(data);
		return this.responseSuccess();
	}

	@ResponseBody
	@PostMapping("/openTotp")
	public Object openTotp(String id) {
		// The three TOTP endpoints accept only POST and act on the id given in the request.
		systemUserService.modifyTotpStatus(id, true);
		return this.responseSuccess();
	}

	@ResponseBody
	@PostMapping("/closeTotp")
	public Object closeTotp(String id) {
		systemUserService.modifyTotpStatus(id, false);
		return this.responseSuccess();
	}

	@ResponseBody
	@PostMapping("/resetTotpSecret")
	public Object resetTotpSecret(String id) {
		systemUserService.setTotpSecret(id);
		return this.responseSuccess();
	}

	@ResponseBody
	@PostMapping("/resetPassword")
	public Object resetPassword() {
		// The permission is read once from Shiro's current subject, before the mode check.
		boolean resetPassPermission = SecurityUtils.getSubject().isPermitted("sys:user:resetPassword");
		// In SaaS slave mode the caller must be a SaaS super user or hold the permission; in any
		// other mode, a regular super user or the permission. Failing both throws BizException
		// before anything is saved.
		if (Application.getInstance().isSaasSlaveMode()) {
			if (!getCurrentUser().isSaasSuper() && !resetPassPermission)
				throw new BizException("非法访问");
		} else {
			if (!getCurrentUser().isSuper() && !resetPassPermission)
				throw new BizException("非法访问");
		}

		// The whole request data map goes to the service unchanged.
		systemUserService.setNewPassword(this.getData());
		return this.responseSuccess();
	}
}
