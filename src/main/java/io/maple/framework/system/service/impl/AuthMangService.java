/*
 * Manages a tree of menu and permission nodes held as AuthMangEntity rows with lft/rgt ranges, and
 * the links between roles and those nodes in t_system_rolemenu. Reads build the current user's
 * menu: either every system menu or only the role-granted ones, arranged as root, first level and
 * second level. Other reads feed tree pickers by listing one node's children, with or without a
 * role's grants. Grant and revoke calls work on a node's lft/rgt subtree plus, by level, its
 * parent or grandparent, and then clear Shiro's authorization cache. Hand-written SQL writes the
 * authId column as a quoted identifier when the jdbc type is "dm".
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;

import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.tree.base.TreeServiceImpl;
import io.maple.framework.core.tree.data.ClientTreeNode;
import io.maple.framework.core.utils.ShiroUtils;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AuthMangEntity;
import io.maple.framework.system.entity.MenuEntity;
import io.maple.framework.system.service.IAuthMangService;
import io.maple.framework.system.service.SystemRoleService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = AuthMangService.DEMO_CACHE_NAME)
public class AuthMangService extends TreeServiceImpl<AuthMangEntity> implements IAuthMangService<AuthMangEntity> {

    public static final String THING_ALL_KEY = "\"thing_all\"";

    public static final String DEMO_CACHE_NAME = "authMang";

    /**
     * Supplies the permission ids a user holds through roles, used when the current user's menu is
     * not the full list.
     */
    @Autowired
    private SystemRoleService systemRoleService;

    private static Logger logger = LoggerFactory.getLogger(AuthMangService.class.getName());

    /**
     * Gives the inherited tree service the concrete entity class it queries and creates.
     */
    @Override
    protected Class<AuthMangEntity> getConcreteNodeType() {
        return AuthMangEntity.class;
    }

    /**
     * Lists the live system menu rows of menu type "0" directly under data's parentId, in lft
     * order. A missing parentId is passed on to eq unchanged.
     */
    @Override
    public Object selectChildMenuList(MapEx<String, String> data) {
        EntityFetcher<AuthMangEntity> fetcher = find(AuthMangEntity.class);
        fetcher.eq("deleteState", "0");
        fetcher.eq("isSysMenu", "1");
        fetcher.eq("menuType", "0");
        fetcher.eq("parentId", data.getString("parentId"));
        fetcher.asc("lft");
        return fetcher.list();
    }

    @Override
    public List<MenuEntity> getCurrentUserMenu() {
        // Holds only the root row, whose child list receives the first-level menus at the end.
        List<MenuEntity> result = Lists.newArrayList();
        List<AuthMangEntity> menuList = Lists.newArrayList();
        // A super user sees every live system menu unless the application runs in SaaS master
        // mode. Every other case is limited to the ids the user's roles grant.
        if (ApplicationContextHolder.isSuperUser() && !Application.getInstance().isSaasMasterMode()) {// 当前用户为超级管理员
            menuList = find(AuthMangEntity.class).eq("deleteState", "0")
                    .eq("isSysMenu", "1").asc("lft").list();
        } else {
            List<String> userMenuIds = systemRoleService.findPermissionIdsByUserId(ApplicationContextHolder.getCurrentUserId());
            menuList = find(AuthMangEntity.class).in(AuthMangEntity.ID, userMenuIds).eq("deleteState", "0")
                    .eq("isSysMenu", "1").asc("lft").list();
        }
        List<MenuEntity> allFirstMenuList = Lists.newArrayList();
        List<MenuEntity> allSecondMenuList = Lists.newArrayList();
        // Splits rows by position: the root itself, rows whose parent is the root, and everything
        // else. Because rows arrive in lft order, each bucket keeps tree order.
        for (AuthMangEntity menuEntity : menuList) {
            MenuEntity row = new MenuEntity();
            row.setAuthTag(menuEntity.getAuthTag());
            row.setMenuName(menuEntity.getMenuName());
            row.setMenuUrl(menuEntity.getMenuUrl());
            row.setMenuIcon(menuEntity.getMenuIcon());
            row.setObjId(menuEntity.getId());
            row.setTagName(menuEntity.getTagName());
            row.setParentId(menuEntity.getParentId());
            if (AuthMangEntity.ROOT_ID.equals(menuEntity.getId())) { // 根节点
                result.add(row);
                continue;
            }
            if (AuthMangEntity.ROOT_ID.equals(menuEntity.getParentId())) { // 一级菜单
                allFirstMenuList.add(row);
                continue;
            }
            allSecondMenuList.add(row);
        }
        // Attaches second-level rows to their first-level parent by id. A row two or more levels
        // below the root matches no first-level id, so it appears nowhere in the result. For
        // example, a row whose parent is a second-level row is dropped.
        for (MenuEntity menuFirst : allFirstMenuList) {
            List<MenuEntity> secondList = Lists.newArrayList();
            for (MenuEntity menuSecond : allSecondMenuList) {
                if (menuFirst.getObjId().equals(menuSecond.getParentId())) {
                    secondList.add(menuSecond);
                }
            }
            menuFirst.setChildList(secondList);
        }

        // The first element of result is the root row collected above. Its children are the
        // first-level menus, which already carry their own children.
        result.get(0).setChildList(allFirstMenuList);
        return result;
    }

    /**
     * saveOrUpdate lets this serve both new and existing entities, choosing by the persister's own
     * rule.
     */
    @Override
    public void saveAuth(AuthMangEntity auth) {
        getEntityPersister().saveOrUpdate(auth);
    }

    /**
     * Lists every live child of nodeId, or of the root when nodeId is blank, with no role filter.
     * roleId only has to be non-blank.
     */
    @Override
    public List<ClientTreeNode> unauthorizedlist(String nodeId, String roleId) {
        if (StringUtil.isBlank(nodeId)) {
            nodeId = AuthMangEntity.ROOT_ID;
        }
        if (StringUtil.isBlank(roleId)) {
            throw new BizException("获取角色信息失败！");
        }
        // In SaaS slave mode the choice is limited to what the tenant's super users hold, so the
        // tenant-wide list replaces the full child list.
        if (Application.getInstance().isSaasSlaveMode()) {
            return saasAuthorizelist(nodeId);
        }
        EntityFetcher<AuthMangEntity> entityFetcher = find(AuthMangEntity.class).eq("parentId", nodeId)
                .eq("deleteState", "0").asc("lft");
        return convertNode(entityFetcher.list());
    }

    /**
     * Maps entities to picker nodes, using the entity id as both id and value. Null entries are
     * skipped, so the result can be shorter than the input.
     */
    protected List<ClientTreeNode> convertNode(List<AuthMangEntity> nodeInfos) {
        List<ClientTreeNode> result = Lists.newArrayList();
        for (AuthMangEntity authMangEntity : nodeInfos) {
            ClientTreeNode item = new ClientTreeNode();
            if (authMangEntity != null) {
                item.setId(authMangEntity.getId());
                item.setValue(authMangEntity.getId());
                item.setText(authMangEntity.getMenuName());
                item.setChildrenCount(authMangEntity.getChildrenCount());
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Lists the children of nodeId (or the root) that roleId is linked to. It first reads the
     * role's authIds, then restricts the child query to them. Unlike unauthorizedlist, this does
     * not filter on deleteState.
     */
    @Override
    public List<ClientTreeNode> authorizedlist(String nodeId, String roleId) {
        if (StringUtil.isBlank(nodeId)) {
            nodeId = AuthMangEntity.ROOT_ID;
        }
        if (StringUtil.isBlank(roleId)) {
            throw new BizException("获取角色信息失败！");
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" 			m.\"authId\" \"authId\" ");
        } else {
            sql.append(" 			m.authId \"authId\" ");
        }
        sql.append(" 		FROM ");
        sql.append(" 			t_system_rolemenu m ");
        sql.append(" 		WHERE ");
        // The always-true condition lets the role filter be appended with a leading AND.
        sql.append(" 			1 = 1 ");
        sql.append(" 		AND m.roleId = ? ");
        List<String> authIdList = getSqlPersister().getColumn(sql.toString(), roleId);
        // When the role has no links, the entity query is skipped and an empty list comes back.
        if (authIdList.size() > 0) {
            EntityFetcher<AuthMangEntity> entityFetcher = find(AuthMangEntity.class).eq("parentId", nodeId);
            entityFetcher.in(AuthMangEntity.ID, authIdList).asc("lft");
            return convertNode(entityFetcher.list());
        }
        return new ArrayList<>(0);
    }

    /**
     * Collects authIds from every role held by users of the current SaaS tenant whose saas_super
     * flag is "1". It then returns the children of nodeId that fall in that set. A permission
     * shared by several such roles appears more than once in authIdList, which the IN filter
     * tolerates.
     */
    @Override
    public List<ClientTreeNode> saasAuthorizelist(String nodeId) {
        if (StringUtil.isBlank(nodeId)) {
            nodeId = AuthMangEntity.ROOT_ID;
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" 	c.\"authId\" \"authId\" ");
        } else {
            sql.append(" 	c.authId \"authId\" ");
        }
        sql.append(" FROM ");
        sql.append(" 	t_system_user a ");
        sql.append(" 	INNER JOIN t_system_userrole b ON a.id = b.userId ");
        sql.append(" 	INNER JOIN t_system_rolemenu c ON b.roleId = c.roleId  ");
        sql.append(" WHERE ");
        sql.append(" 	a.saas_id = ?  ");
        sql.append(" 	AND a.saas_super = ? ");
        List<String> authIdList = getSqlPersister().getColumn(sql.toString(), ApplicationContextHolder.getCurrentSaasId(),
                "1");
        if (authIdList.size() > 0) {
            EntityFetcher<AuthMangEntity> entityFetcher = find(AuthMangEntity.class).eq("parentId", nodeId);
            entityFetcher.in(AuthMangEntity.ID, authIdList).asc("lft");
            return convertNode(entityFetcher.list());
        }
        return new ArrayList<>(0);
    }

    /**
     * Grants roleId the live node nodeId and its subtree: every live row with lft >= the node's
     * lft and rgt <= its rgt, the node included. Level "1" adds the parent; level "2" adds the
     * parent and grandparent, each only if live. Any other level acts like "0". level must not be
     * null, since switching on a null String throws NullPointerException. The method always
     * returns null.
     */
    @Override
    public Object savePermissionByRoleId(String nodeId, String roleId, String level) {
        if (StringUtil.isNotBlank(nodeId) && StringUtil.isNotBlank(roleId)) {
            EntityFetcher<AuthMangEntity> authFetcher = find(AuthMangEntity.class).eq(AuthMangEntity.ID, nodeId)
                    .eq("deleteState", "0");
            // An unknown or deleted node grants nothing. The authorization cache is still cleared
            // because both ids were present.
            if (authFetcher.getOne() != null) {
                EntityFetcher<AuthMangEntity> auths = find(AuthMangEntity.class)
                        .ge("lft", authFetcher.getOne().getLft())
                        .le("rgt", authFetcher.getOne().getRgt())
                        .eq("deleteState", "0");
                switch (level) {
                case "0":// 操作该菜单下所有节点
                    List<AuthMangEntity> authMangList = auths.list();
                    if (authMangList != null && authMangList.size() > 0) {
                        // Existing links for exactly these ids are deleted before inserting, so a
                        // re-grant does not leave duplicate role-menu rows.
                        this.deleteRoleMenu(roleId, authMangList);
                        this.saveRoleMenu(roleId, authMangList);
                    }
                    break;
                case "1":
                    EntityFetcher<AuthMangEntity> preNode = find(AuthMangEntity.class)
                            .eq(AuthMangEntity.ID, authFetcher.getOne().getParentId()).eq("deleteState", "0");
                    List<AuthMangEntity> withParentList = auths.list();
                    if (preNode.getOne() != null) {
                        withParentList.add(preNode.getOne());
                    }
                    if (withParentList != null && withParentList.size() > 0) {
                        this.deleteRoleMenu(roleId, withParentList);
                        this.saveRoleMenu(roleId, withParentList);
                    }
                    break;
                case "2":
                    EntityFetcher<AuthMangEntity> secondNode = find(AuthMangEntity.class)
                            .eq(AuthMangEntity.ID, authFetcher.getOne().getParentId()).eq("deleteState", "0");
                    // Example: granting a third-level node N whose parent P and grandparent G are
                    // live sends N's subtree plus P and G to the delete-then-insert pair.
                    List<AuthMangEntity> withAncestorsList = auths.list();
                    if (secondNode.getOne() != null) {
                        withAncestorsList.add(secondNode.getOne());
                        EntityFetcher<AuthMangEntity> firstNode = find(AuthMangEntity.class)
                                .eq(AuthMangEntity.ID, secondNode.getOne().getParentId())
                                .eq("deleteState", "0");
                        if (firstNode.getOne() != null) {
                            withAncestorsList.add(firstNode.getOne());
                        }
                    }
                    if (withAncestorsList != null && withAncestorsList.size() > 0) {
                        this.deleteRoleMenu(roleId, withAncestorsList);
                        this.saveRoleMenu(roleId, withAncestorsList);
                    }
                    break;
                default:
                    List<AuthMangEntity> authMangList4 = auths.list();
                    if (authMangList4 != null && authMangList4.size() > 0) {
                        this.deleteRoleMenu(roleId, authMangList4);
                        this.saveRoleMenu(roleId, authMangList4);
                    }
                    break;
                }
            }
            // Shiro caches authorization per subject, so the change only takes effect once the
            // cache is cleared.
            ShiroUtils.clearAllAuthorizationCache();
        }
        return null;
    }

    @Override
    public void removeAuthMangByRoleId(String nodeId, String roleId, String level) {
        if (StringUtil.isNotBlank(nodeId) && StringUtil.isNotBlank(roleId)) {
            EntityFetcher<AuthMangEntity> authFetcher = find(AuthMangEntity.class).eq(AuthMangEntity.ID, nodeId)
                    .eq("deleteState", "0");
            if (authFetcher.getOne() != null) {
                EntityFetcher<AuthMangEntity> auths = find(AuthMangEntity.class)
                        .ge("lft", authFetcher.getOne().getLft())
                        .le("rgt", authFetcher.getOne().getRgt())
                        .eq("deleteState", "0");
                switch (level) {
                case "0":// 操作该菜单下所有节点
                    List<AuthMangEntity> authMangList = auths.list();
                    if (authMangList != null && authMangList.size() > 0) {
                        this.deleteRoleMenu(roleId, authMangList);
                    }
                    break;
                case "1":
                    // The subtree links go first so that deletePreNode, which counts the parent's
                    // children still linked, no longer sees the revoked node.
                    List<AuthMangEntity> authMangList2 = auths.list();
                    if (authMangList2 != null && authMangList2.size() > 0) {
                        this.deleteRoleMenu(roleId, authMangList2);
                    }
                    this.deletePreNode(roleId, authFetcher);
                    break;
                case "2":
                    EntityFetcher<AuthMangEntity> secondNode = find(AuthMangEntity.class)
                            .eq(AuthMangEntity.ID, authFetcher.getOne().getParentId()).eq("deleteState", "0");
                    List<AuthMangEntity> authMangList3 = auths.list();
                    if (authMangList3 != null && authMangList3.size() > 0) {
                        this.deleteRoleMenu(roleId, authMangList3);
                    }
                    // The parent's link goes first when none of its children stays granted; then the
                    // grandparent's children are checked and its link may go too.
                    this.deletePreNode(roleId, authFetcher);
                    this.deletePreNode(roleId, secondNode);
                    break;
                default:
                    List<AuthMangEntity> authMangList4 = auths.list();
                    if (authMangList4 != null && authMangList4.size() > 0) {
                        this.deleteRoleMenu(roleId, authMangList4);
                    }
                    break;
                }
            }
            ShiroUtils.clearAllAuthorizationCache();
        }
    }

    /**
     * Finds the children of the fetched node's parent that roleId still links to; the fetched node
     * is one of those children. Only when that list comes back empty is the role's link to the
     * parent removed. For example, a parent with children A and B, where B is still linked, keeps
     * its link after A is revoked.
     */
    private void deletePreNode(String roleId, EntityFetcher<AuthMangEntity> authFetcher) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT ");
        sql.append(" 	a.id \"id\" ");
        sql.append(" FROM ");
        sql.append(" 	t_system_authmang a ");
        sql.append(" WHERE ");
        sql.append(" 	a.parentId = :parentId ");
        sql.append(" AND a.id IN ( ");
        sql.append(" 	SELECT ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" 		rm.\"authId\" \"authId\" ");
        } else {
            sql.append(" 		rm.authId \"authId\" ");
        }
        sql.append(" 	FROM ");
        sql.append(" 		t_system_rolemenu rm ");
        sql.append(" 	WHERE ");
        sql.append(" 		rm.roleId = :roleId ");
        sql.append(" ) ");
        MapEx<String, Object> params = new MapEx<String, Object>();
        params.put("parentId", authFetcher.getOne().getParentId());
        params.put("roleId", roleId);
        List<String> authIds = (List<String>) getSqlPersister().find(sql.toString(), params);
        if (authIds != null && authIds.size() <= 0) {
            this.deleteRoleMenu(roleId, authFetcher.getOne().getParentId());
        }
    }

    /**
     * Removes one role-to-node link. Nothing happens when no such row exists.
     */
    private void deleteRoleMenu(String roleId, String authId) {
        StringBuffer sql = new StringBuffer();
        sql.append(" DELETE FROM ");
        sql.append(" 	t_system_rolemenu ");
        sql.append(" WHERE ");
        sql.append(" roleId = :roleId ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" AND \"authId\" = :authId");
        } else {
            sql.append(" AND authId = :authId");
        }
        MapEx<String, Object> data = new MapEx<String, Object>();
        data.put("roleId", roleId);
        data.put("authId", authId);
        getSqlPersister().executeNoneQuery(sql.toString(), data);
    }

    /**
     * Removes the links between roleId and each listed entity with a single IN delete. Every
     * caller checks that the list is non-empty first.
     */
    private void deleteRoleMenu(String roleId, List<AuthMangEntity> authMangList) {
        List<String> authIds = Lists.newArrayList();
        for (AuthMangEntity authMangEntity : authMangList) {
            authIds.add(authMangEntity.getId());
        }
        StringBuffer sql = new StringBuffer();
        sql.append(" DELETE FROM ");
        sql.append(" 	t_system_rolemenu ");
        sql.append(" WHERE ");
        sql.append(" 	roleId = :roleId ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" AND \"authId\" IN (:authIds )");
        } else {
            sql.append(" AND authId IN (:authIds )");
        }
        MapEx<String, Object> data = new MapEx<String, Object>();
        data.put("roleId", roleId);
        data.put("authIds", authIds);
        getSqlPersister().executeNoneQuery(sql.toString(), data);
    }

    /**
     * Inserts one link per list entry in a single batch, each with a fresh GUID as objId. An
     * entity that appears twice in the list gets two rows.
     */
    private void saveRoleMenu(String roleId, List<AuthMangEntity> authMangList) {
        StringBuffer sql = new StringBuffer();
        sql.append(" INSERT INTO t_system_rolemenu ");
        String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
        if ("dm".equals(jdbcType)) {
            sql.append(" (objId,roleId,\"authId\") ");
        } else {
            sql.append(" (objId,roleId,authId) ");
        }
        sql.append(" VALUES ");
        sql.append(" 	(?,?,?) ");
        List<Object[]> batchArgs = Lists.newArrayList();
        for (int i = 0; i < authMangList.size(); i++) {
            Object[] batchArg = new Object[3];
            batchArg[0] = Utils.newGuid();
            batchArg[1] = roleId;
            batchArg[2] = authMangList.get(i).getId();
            batchArgs.add(batchArg);
        }
        getSqlPersister().executeBatchNoneQuery(sql.toString(), batchArgs);
    }

    /**
     * Pages live nodes, newest update first. The :parentId value is bound from data; the parentId
     * argument only decides whether that condition is added. data is modified in place by setting
     * deleteState to "0".
     */
    @Override
    public Object fetchAuthMangPage(int pageNow, int pageSize, MapEx data, String parentId) {
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT a.id \"id\",a.menuName \"menuName\",a.tagName \"tagName\", ");
        sql.append(
                " a.menuUrl \"menuUrl\",a.parentId \"parentId\",a.menuType \"menuType\",a.isSysMenu \"isSysMenu\" ");
        sql.append(" FROM t_system_authmang a WHERE a.deleteState=:deleteState ");
        if (!StringUtil.isBlank(parentId)) {
            sql.append(" AND a.parentId=:parentId ");
        }
        sql.append(" ORDER BY a.updateDate DESC ");
        data.set("deleteState", "0");
        return getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), data);
    }

    /**
     * Copies the map's fields onto a fresh entity and hands it to the inherited createNode, which
     * places it in the tree.
     */
    private AuthMangEntity addNode(MapEx data) {
        AuthMangEntity item = new AuthMangEntity();
        data.toEntity(item);
        createNode(item);
        return item;
    }

    /**
     * Rejects a menu name already used by another node under the same parent; on edit, the node's
     * own id is excluded from that check. A new node goes through addNode. An edit loads the
     * entity, stamps updateDate, resets menuSery to "0" for menu type "1", copies data over it,
     * updates it and re-reads it by id.
     */
    @Override
    public AuthMangEntity saveAuth(MapEx data) {
        boolean isEdit = data.getBoolean("isEdit");
        String id = data.getString(AuthMangEntity.ID, "");
        String menuName = data.getString("menuName", "");
        String parentId = data.getString("parentId", "");
        EntityFetcher<AuthMangEntity> fetcher = find(AuthMangEntity.class)
                .eq("menuName", menuName).eq("parentId", parentId);
        if (isEdit) {
            fetcher.ne(AuthMangEntity.ID, id);
        }
        // Example: saving "Users" under parent P while a sibling named "Users" exists gives a
        // count of 1 and throws.
        if (fetcher.getCount() > 0) {
            throw new BizException("当前节点下的菜单名称已经存在，请核实。");
        }
        if (!isEdit) {
            return this.addNode(data);
        }
        String now = Utils.getNow();
        boolean idExists = StringUtil.isNotBlank(id);
        AuthMangEntity authMang = idExists ? this.findEntityById(AuthMangEntity.class, id) : new AuthMangEntity();
        if (idExists) {
            authMang.setUpdateDate(now);
            if ("1".equals(authMang.getMenuType()))
                authMang.setMenuSery("0");
        }
        Assembler.mapToEntity(data, authMang);
        getEntityPersister().update(authMang);
        // The re-read returns the entity as stored after the update rather than the instance just
        // changed.
        return find(AuthMangEntity.class).getById(id);
    }

}
