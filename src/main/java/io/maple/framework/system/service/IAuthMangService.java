/*
 * Tree service for authorization entries and menus. It lists child menus and the current user's
 * menus, and saves entries either from an entity or from a parameter map. It returns tree nodes
 * per role split into authorized and unauthorized, plus a list for SaaS. Granting and revoking for
 * a role both take a node id, a role id and a level string.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.base.TreeService;
import io.maple.framework.core.tree.data.ClientTreeNode;
import io.maple.framework.system.entity.AuthMangEntity;
import io.maple.framework.system.entity.MenuEntity;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;

/**
 * Sets authMang as the default cache name for Spring cache annotations that do not name their own
 * cache.
 */
@CacheConfig(cacheNames = "authMang")
public interface IAuthMangService<E>  extends TreeService<E>{

    Object selectChildMenuList(MapEx<String, String> params);

    List<MenuEntity> getCurrentUserMenu();

    void saveAuth(AuthMangEntity entity);

    List<ClientTreeNode> unauthorizedlist(String nodeId, String roleId);

    List<ClientTreeNode> authorizedlist(String nodeId, String roleId);

    List<ClientTreeNode> saasAuthorizelist(String nodeId);

    /**
     * level arrives as a single string, and nodeId is the root of the subtree granted to the role.
     */
    Object savePermissionByRoleId(String nodeId, String roleId, String level);

    void removeAuthMangByRoleId(String nodeId, String roleId, String level);

    Object fetchAuthMangPage(int pageNo, int pageSize, MapEx params, String parentId);

    /**
     * Overload that builds the entry from a parameter map and returns the saved entity, unlike the
     * void variant that takes an entity.
     */
    AuthMangEntity saveAuth(MapEx params);
}
