/*
 * Adapts the generic tree controller behaviour to menu and permission records. The root id is
 * AuthMangEntity.ROOT_ID, and each node built by the base conversion is given menuName as its text
 * and an extra map holding menuSery and menuType.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.controller.TreeControllerBehaviour;
import io.maple.framework.core.tree.data.ClientTreeNode;
import io.maple.framework.system.entity.AuthMangEntity;

import java.io.Serializable;

/**
 * 权限菜单树构造策略实现
 */
public class AuthMangControllerBehaviour extends TreeControllerBehaviour<AuthMangEntity> {
    public AuthMangControllerBehaviour(Object service) {
        super(service);
    }

    @Override
    protected Serializable getRootId() {
        return AuthMangEntity.ROOT_ID;
    }

    @Override
    protected ClientTreeNode convertNode(AuthMangEntity nodeInfo) {
        // The base class fills the common node fields first; only the display text and extras are
        // overridden here.
        ClientTreeNode item = super.convertNode(nodeInfo);
        MapEx<String, Object> mapEx = new MapEx<>();
        mapEx.set("menuSery", nodeInfo.getMenuSery());
        mapEx.set("menuType", nodeInfo.getMenuType());
        item.setExtra(mapEx);
        item.setText(nodeInfo.getMenuName());
        return item;
    }
}
