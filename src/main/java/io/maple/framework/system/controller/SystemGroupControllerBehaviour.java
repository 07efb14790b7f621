/*
 * Adapts the generic tree behaviour to groups. The tree is rooted at GroupEntity.ROOT_ID, and each
 * node built by the base conversion gets an extra map that carries the group's groupMark to the
 * client.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.core.tree.data.ClientTreeNode;
import io.maple.framework.system.entity.GroupEntity;

import java.io.Serializable;

public class SystemGroupControllerBehaviour extends TreeControllerBehaviour<GroupEntity> {

	public SystemGroupControllerBehaviour(Object service) {
		// The service is passed unchanged, as a plain Object, to the base behaviour.
		super(service);
	}

	@Override
	protected Serializable getRootId() {
		return GroupEntity.ROOT_ID;
	}

	@Override
	protected ClientTreeNode convertNode(GroupEntity nodeInfo) {
		ClientTreeNode item = super.convertNode(nodeInfo);
		MapEx<String, Object> mapEx = new MapEx<>();
		mapEx.set("groupMark", nodeInfo.getGroupMark());
		item.setExtra(mapEx);
		return item;
	}

}
