/*
 * Manages roles in t_system_role and their user bindings in t_system_userrole, and resolves a
 * user's role names and permissions. Roles are soft-deleted: deleteState "0" marks live rows and
 * deleteRoles sets "1". In SaaS slave mode, the role and user queries are limited to the current
 * tenant id. Permissions come from joining the user's role bindings through t_system_rolemenu to
 * t_system_authmang, with a shortcut for super users outside SaaS master mode. The paged queries
 * write their bind values into the caller's params map.
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.AuthMangEntity;
import io.maple.framework.system.entity.RoleEntity;
import io.maple.framework.system.service.SystemRoleService;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SystemRoleServiceImpl extends BaseServiceImpl implements SystemRoleService {

	@Override
	public Page<?> findRolePage(int pageNow, int pageSize, MapEx params) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	t.id \"id\", ");
		sql.append(" 	t.roleName \"roleName\", ");
		sql.append(" 	t.roleDetail \"roleDetail\"");
		sql.append(" FROM ");
		sql.append(" 	t_system_role t ");
		sql.append(" WHERE ");
		sql.append("    t.deleteState = :status ");
		params.set("status", "0");
		if(Application.getInstance().isSaasSlaveMode()) {
			sql.append(" AND t.saas_id = :saasId");
			params.set("saasId", ApplicationContextHolder.getCurrentSaasId());
		}
		String roleName = params.getString("roleName", "");
		if(StringUtil.isNotBlank(roleName)) {
			sql.append(" and t.roleName like :roleNameLike");
			params.set("roleNameLike", "%" + roleName + "%");
		}
		return getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), params);
	}

	/**
	 * Creates a role when data has no id and otherwise updates that role. Names are compared after
	 * trimming. The uniqueness check ignores the role being edited and, outside slave mode, spans
	 * every tenant.
	 */
	@Override
	public void saveRoleInfo(MapEx data) {
		String saasId = null;
		if(Application.getInstance().isSaasSlaveMode()) {
			saasId = ApplicationContextHolder.getCurrentSaasId();
		} else  {
			saasId = data.getString("saasId", null);
		}
		String id = data.getString(RoleEntity.ID);
		String now = Utils.getNow();
		String roleName = data.getString("roleName","").trim();
		EntityFetcher<RoleEntity> fetcher = find(RoleEntity.class).eq("roleName", roleName).eq("deleteState", "0");
		if(Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasId", saasId);
		}	
		boolean idExists = StringUtil.isNotBlank(id);
		if(idExists) {
			fetcher.ne(RoleEntity.ID, id);
		}
		if(fetcher.getCount() > 0) {
			throw new BizException("角色名称已存在，请核实。");
		}
		// New roles get a creation date, the tenant and "0" state flags; updateDate is set in both
		// cases.
		RoleEntity role = idExists ? findEntityById(RoleEntity.class, id) : new RoleEntity();
		if (!idExists) {
			role.setCreateDate(now);
			role.setSaasId(saasId);
			role.setDeleteState("0");
			role.setIsStop("0");
		}
		role.setUpdateDate(now);
		// mapToEntity runs after the defaults, so any field it copies from data takes precedence;
		// only saasId is reapplied afterwards, and only in slave mode.
		Assembler.mapToEntity(data, role);
		if(Application.getInstance().isSaasSlaveMode()) {
			role.setSaasId(saasId);
		}
		getEntityPersister().saveOrUpdate(role);
	}

	@Override
	public void deleteRoles(List<String> ids) {
		// One map serves both statements: the probe uses only ids, while the update uses status
		// "1" as the soft-deleted marker.
		MapEx<?,?> params = MapEx.create("status", "1").set("ids", ids);
		String bindSql = "select 1 from t_system_userrole where roleId in (:ids) limit 1";
		String userRole = getSqlPersister().getOne(bindSql, params);
		// If any of the roles still has a bound user, none of them is deleted.
		if("1".equals(userRole)) {
			throw new BizException("角色下有绑定的用户，请先解除绑定的用户再进行删除");
		}
		String sql = "update t_system_role set deleteState = :status where id in (:ids)";
		getSqlPersister().executeNoneQuery(sql, params);
	}

	@Override
	public Page<?> findUserList(int pageNow, int pageSize, MapEx params) {
		String roleId = params.getString("roleId" , "");
		String name = params.getString("name" , "");
		
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	u.id \"id\", ");
		sql.append(" 	u.userName \"userName\", ");
		sql.append(" 	u.name \"name\", ");
		sql.append(" 	u.isStop \"isStop\" ");
		sql.append(" FROM ");
		sql.append(" 	t_system_user u ");
		sql.append(" WHERE ");
		sql.append(" 	u.deleteState = :deleteState ");

		if(Application.getInstance().isSaasSlaveMode()) {
			sql.append(" AND u.saas_id = :saasId");
			params.set("saasId", ApplicationContextHolder.getCurrentSaasId());
		}

		if (StringUtils.isNotBlank(name)) {
			name = "%" + name + "%";
			// The caller's "name" entry is replaced by the %-wrapped pattern.
			params.set("name", name);
			sql.append(" AND u.name LIKE :name ");
		}
		// Together with the optional " NOT" and the " IN (" below, this yields "u.id IN (" or
		// "u.id NOT IN (".
		sql.append(" AND u.id");

		boolean notInRole = params.getBoolean("notInRole");
		if (notInRole)
			sql.append(" NOT");
		sql.append(" IN ( ");
		sql.append(" 	SELECT ");
		sql.append(" 		ur.userId ");
		sql.append(" 	FROM ");
		sql.append(" 		t_system_userrole ur ");
		sql.append(" 	WHERE 1=1 ");
		if (StringUtils.isNotBlank(roleId)) {
			sql.append(" 	AND	ur.roleId = :roleId");
			params.set("roleId", roleId);
		}
		sql.append(" ) ");
		sql.append(" ORDER BY ");
		sql.append(" 	u.updateDate DESC ");
		params.set("deleteState", "0");

		return getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), params);
	}

	@Override
	public void addRoleUsers(String roleId, List<String> userIdLists) {
		//判读是否有存在的数据
		StringBuffer querySql = new StringBuffer();
		querySql.append(" SELECT ");
		querySql.append(" ur.userId \"userId\"");
		querySql.append(" FROM ");
		querySql.append(" t_system_userrole ur ");
		querySql.append(" WHERE ");
		querySql.append(" ur.roleId = :roleId ");
		querySql.append(" AND ur.userId IN (:userIdLists) ");
		
		MapEx params = new MapEx<>();
		params.set("roleId", roleId);
		params.set("userIdLists", userIdLists);
		List<String> userIds = getSqlPersister().getColumn(querySql.toString(),params);
		if(userIds != null && userIds.size() > 0) {
			userIdLists.removeAll(userIds);
		}
		if(userIdLists != null && userIdLists.size() > 0) {
			StringBuffer sql = new StringBuffer();
			sql.append(" INSERT INTO t_system_userrole ");
			sql.append(" (objId,roleId,userId) ");
			sql.append(" VALUES ");
			sql.append(" (?,?,?) ");
			List<Object[]> batchArgs = Lists.newArrayList();
			for(int i = 0; i < userIdLists.size(); i ++) {
				Object[] batchArg = new Object[3];
				batchArg[0] = Utils.newGuid();
				batchArg[1] = roleId;
				batchArg[2] = userIdLists.get(i);
				batchArgs.add(batchArg);
			}
			getSqlPersister().executeBatchNoneQuery(sql.toString(), batchArgs);
		}
	}

	@Override
	public void removeUserByRoleId(String roleId, List<String> idLists) {
		StringBuffer sql = new StringBuffer();
		sql.append(" DELETE ");
		sql.append(" FROM ");
		sql.append(" 	t_system_userrole ");
		sql.append(" WHERE ");
		sql.append(" roleId = :roleId ");
		sql.append(" AND userId IN (:idLists); ");
		
		MapEx params = new MapEx<>();
		params.set("roleId", roleId);
		params.set("idLists", idLists);
		getSqlPersister().executeNoneQuery(sql.toString(), params);
	}
	
	@Override
	public Set<String> fetchRolesByUserId(String userId) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	b.roleName \"roleName\"");
		sql.append(" FROM ");
		sql.append(" 	t_system_userrole a ");
		sql.append(" INNER JOIN t_system_role b ON a.roleId = b.id ");
		sql.append(" WHERE ");
		sql.append(" 	a.userId = ? ");
		sql.append(" AND ");
		sql.append(" 	b.deleteState = ? ");
		List<String> roleNames = getSqlPersister().getColumn(sql.toString(), userId, "0");
		return Sets.newHashSet(roleNames);
	}

	@Override
	public Set<String> fetchPermissionsByUserId(String userId) {
		// Super users get every authTag in t_system_authmang regardless of role bindings, unless
		// the app runs in SaaS master mode.
		if (ApplicationContextHolder.isSuperUser() && !Application.getInstance().isSaasMasterMode()) {   // 超级用户 + (非SAAS 或 SAAS从机模式)
			String sql = "select DISTINCT authTag \"authTag\" from t_system_authmang";
			List<String>  permissions = getSqlPersister().getColumn(sql);
			// Both branches add "/system/showMenu", so every returned set contains it; the list
			// from getColumn must accept add.
			permissions.add("/system/showMenu");
			return Sets.newHashSet(permissions);
		}

		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	distinct c.authTag \"authTag\"");
		sql.append(" FROM ");
		sql.append(" 	t_system_userrole a ");
		sql.append(" INNER JOIN t_system_rolemenu b ON a.roleId = b.roleId ");
		String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
		// With jdbcType "dm" the authId column is written as a quoted identifier, otherwise
		// unquoted; the same switch appears in findPermissionIdsByUserId.
		if("dm".equals(jdbcType)){
			sql.append(" INNER JOIN t_system_authmang c ON b.\"authId\" = c.id ");
		}else{
			sql.append(" INNER JOIN t_system_authmang c ON b.authId = c.id ");
		}
		sql.append(" where a.userId = ? ");
		List<String> permissions = getSqlPersister().getColumn(sql.toString(), userId);
		permissions.add("/system/showMenu");
		return Sets.newHashSet(permissions);
	}
	
	@Override
	public List<String> findPermissionIdsByUserId(String userId) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
		if("dm".equals(jdbcType)){
			sql.append(" \tdistinct b.\"authId\" \"authId\"");
		}else{
			sql.append(" \tdistinct b.authId \"authId\"");
		}
		sql.append(" FROM ");
		sql.append(" 	t_system_userrole a ");
		sql.append(" INNER JOIN t_system_rolemenu b ON a.roleId = b.roleId ");
		sql.append(" where a.userId = ? ");
		List<String> permissionIds = getSqlPersister().getColumn(sql.toString(), userId);
		permissionIds.add(AuthMangEntity.ROOT_ID);
		return permissionIds;
	}

	@Override
	public List<?> findRolesList() {
		MapEx params = new MapEx<>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	t.id \"VAL\", ");
		sql.append(" 	t.roleName \"TXT\"");
		sql.append(" FROM ");
		sql.append(" 	t_system_role t ");
		sql.append(" WHERE ");
		sql.append("    t.deleteState = :deleteState ");
		if(Application.getInstance().isSaasSlaveMode()) {
			sql.append(" AND t.saas_id = :saasId");
			params.set("saasId", ApplicationContextHolder.getCurrentSaasId());
		}
		params.set("deleteState", "0");
		sql.append(" AND t.isStop = :isStop");
		params.set("isStop", "0");
		
		return getSqlPersister().find(sql.toString(), params);
	}

}
