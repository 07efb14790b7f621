/*
 * Supplies the area tree's root id and child lookup to the generic tree controller. Children are
 * chosen from the request context: a roleId selects the role's view, a non-super user with a
 * non-zero bizItemCode gets a user-filtered view, and otherwise all children are returned.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.service.AreaService;

import java.io.Serializable;
import java.util.List;

public class AreaControllerBehaviour extends TreeControllerBehaviour<AreaInfoEntity> {
	public AreaControllerBehaviour(Object service) {
		super(service);
	}

	protected Serializable getRootId() {
		return AreaInfoEntity.ROOT_ID;
	}

	protected List<AreaInfoEntity> fetchChildren(Serializable id) {
		// The cast assumes the constructor received an AreaService, as AreaController passes one.
		AreaService<AreaInfoEntity> service = (AreaService) getService();
		String nodeId = String.valueOf(id);
		String roleId = this.controller.requestString("roleId");
		long bizItemCode = this.controller.requestULong("bizItemCode");
		String userId = this.controller.getCurrentUserId();
		boolean isSuperUser = this.controller.isSuperUser();
		List<AreaInfoEntity> nodes = null;
		// A non-blank roleId takes precedence over the user and super-user checks.
		if (StringUtil.isNotBlank(roleId)) {
			nodes = service.getChildrenForRole(nodeId, roleId);
		} else {
			// For example, a super user with bizItemCode 5 gets getChildren, an ordinary user with
			// 0 also gets getChildren, and an ordinary user with 5 gets getChildrenForUser.
			nodes = !isSuperUser && bizItemCode != 0L ? service.getChildrenForUser(nodeId, userId, bizItemCode) : service.getChildren(nodeId);
		}

		return nodes;
	}
}
