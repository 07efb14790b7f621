/*
 * Grants, revokes and reads per-role data permissions on areas stored as a nested-set tree, where
 * an area's lft and rgt enclose every descendant. allocate collects the root area and its
 * descendants and adds only the rows that are missing; deallocate deletes descendant rows by lft
 * range, then the root's row. Each permission row has an int value and a string value. In the
 * string, one character per business-data item is read with substr at a negative offset derived
 * from that item's position. The read methods use the current Shiro principal: super users get the
 * all-permissions marker, and other users get area codes from role flags, from their group's area
 * subtree, or from both.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.jdbc.support.JdbcDaoSupportEx;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Converter;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.AreaBizDataDefine;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.entity.AreaPermissionResult;
import io.maple.framework.system.entity.RoleAreaBizDataPermission;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.AreaPermissionService;
import io.maple.framework.system.service.AreaService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AreaPermissionServiceImpl extends BaseServiceImpl implements AreaPermissionService {
    /**
     * Provides fetchAllChildren, which both subtree allocate methods use to gather every
     * descendant of the granted area.
     */
    @Autowired
    private AreaService<AreaInfoEntity> areaService;

    @Override
    public void allocate(String roleId, Serializable areaCode, int permissionValue) {
        AreaInfoEntity rootNode = this.findEntity(AreaInfoEntity.class).getById(areaCode);
        if (rootNode == null) {
            return;
        }
        List<AreaInfoEntity> nodes = new ArrayList<>();
        nodes.add(rootNode);
        // fetchAllChildren is called only when the root reports children, which skips the query
        // for leaf areas.
        if (rootNode.getChildrenCount() > 0) {
            List<AreaInfoEntity> children = this.areaService.fetchAllChildren(areaCode);
            for (int i = 0; i < children.size(); i++) {
                AreaInfoEntity node = children.get(i);
                nodes.add(node);
            }
        }

        for (int i = 0; i < nodes.size(); i++) {
            AreaInfoEntity node = nodes.get(i);
            // One count query runs per node, so a subtree of N areas costs N lookups plus up to N
            // inserts.
            if (this.findEntity(RoleAreaBizDataPermission.class).eq("roleId", roleId).eq("areaCode", node.getId()).getCount() == 0) {
                RoleAreaBizDataPermission p = new RoleAreaBizDataPermission();
                p.setPermissionValue(permissionValue);
                p.setRoleId(roleId);
                p.setAreaCode(node.getId());
                p.setInheritable(true);
                getEntityPersister().save(p);
            }
        }

    }

    @Override
    public void allocate(String roleId, Serializable areaCode, String permissionValue) {
        AreaInfoEntity rootNode = this.findEntity(AreaInfoEntity.class).getById(areaCode);
        if (rootNode == null) {
            return;
        }
        List<AreaInfoEntity> nodes = new ArrayList<>();
        nodes.add(rootNode);
        if (rootNode.getChildrenCount() > 0) {
            List<AreaInfoEntity> children = this.areaService.fetchAllChildren(areaCode);
            for (int i = 0; i < children.size(); i++) {
                AreaInfoEntity node = children.get(i);
                nodes.add(node);
            }
        }

        for (int i = 0; i < nodes.size(); i++) {
            AreaInfoEntity node = nodes.get(i);
            if (this.findEntity(RoleAreaBizDataPermission.class).eq("roleId", roleId).eq("areaCode", node.getId()).getCount() == 0) {
                RoleAreaBizDataPermission p = new RoleAreaBizDataPermission();
                p.setPermissionValue(0);
                p.setPermissionValueS(permissionValue);
                p.setRoleId(roleId);
                p.setAreaCode(node.getId());
                p.setInheritable(true);
                getEntityPersister().save(p);
            }
        }

    }

    @Override
    public RoleAreaBizDataPermission allocate(String roleId, Serializable areaCode) {
        AreaInfoEntity node = this.findEntity(AreaInfoEntity.class).getById(areaCode);
        if (node == null) {
            return null;
        }

        RoleAreaBizDataPermission p = this.findEntity(RoleAreaBizDataPermission.class).eq("roleId", roleId).eq("areaCode", node.getId()).getOne();

        if (p == null) {
            p = new RoleAreaBizDataPermission();
            p.setPermissionValue(0);
            p.setPermissionValueS("0");
            p.setRoleId(roleId);
            p.setAreaCode(node.getId());
            p.setInheritable(true);
            getEntityPersister().save(p);
        }
        return p;
    }

    @Override
    public void deallocate(String roleId, Serializable areaCode) {
        AreaInfoEntity rootNode = this.findEntity(AreaInfoEntity.class).getById(areaCode);
        if (rootNode == null) {
            return;
        }

        // Descendants are the areas whose lft lies strictly between the root's lft and rgt. For a
        // root with lft 2 and rgt 9 that is lft 3 through 8, so the root is excluded here and
        // handled by the delete below.
        if (rootNode.getChildrenCount() > 0) {
            String sql = "DELETE FROM t_system_area_biz_data_permission WHERE id IN (SELECT a.id                FROM t_system_area_biz_data_permission a, t_system_area_info b               WHERE a.area_code = b.area_code \t\t\t\t  AND b.lft > ?                   AND b.lft < ? " + (StringUtil.isNotBlank(roleId) ? " AND a.role_id = ?" : "") + "              )";
            // For dbmsType 1, the same selection is wrapped in the derived table z, so the IN list
            // is not read straight from the table being deleted.
            if (JdbcDaoSupportEx.dbmsType == 1) {
                sql = "DELETE FROM t_system_area_biz_data_permission WHERE id IN (select id from (SELECT a.id                FROM t_system_area_biz_data_permission a, t_system_area_info b               WHERE a.area_code = b.area_code \t\t\t\t  AND b.lft > ?                   AND b.lft < ? " + (StringUtil.isNotBlank(roleId) ? " AND a.role_id = ?" : "") + "              ) z )";
            }
            if (StringUtil.isNotBlank(roleId)) {
                // Arguments follow the placeholder order: lft, rgt, then roleId only when the role
                // clause was appended.
                getSqlPersister().executeNonQuery(sql, new Object[]{rootNode.getLft(), rootNode.getRgt(), roleId});
            } else {
                getSqlPersister().executeNonQuery(sql, new Object[]{rootNode.getLft(), rootNode.getRgt()});
            }
        }

        // Deletes the root area's own rows, whether or not the area has children.
        String sql = "DELETE FROM t_system_area_biz_data_permission WHERE area_code=? " + (StringUtil.isNotBlank(roleId) ? " AND role_id=?" : "");
        if (StringUtil.isNotBlank(roleId)) {
            getSqlPersister().executeNonQuery(sql, new Object[]{areaCode, roleId});
        } else {
            getSqlPersister().executeNonQuery(sql, new Object[]{areaCode});
        }
    }

    @Override
    public void modifyPermissionValue(long permissionId, int permissionValue, boolean inheritable, boolean inherit) {
        RoleAreaBizDataPermission item = find(RoleAreaBizDataPermission.class).getById(permissionId);
        item.setPermissionValue(permissionValue);
        item.setInheritable(inheritable);

        if (inherit) {
            AreaInfoEntity node = find(AreaInfoEntity.class).getById(item.getAreaCode());
            // Unlike deallocate, these bounds are inclusive, so the row's own area, whose lft
            // equals :lft, is matched too.
            String sql = "SELECT y.id \"id\"       FROM t_system_area_info x, t_system_area_biz_data_permission y      WHERE x.area_code = y.area_code        AND x.lft >= :lft        AND x.lft <= :rgt        AND y.role_id = :roleId";

            MapEx<?, ?> params = MapEx.create("lft", node.getLft()).set("rgt", node.getRgt()).set("roleId", item.getRoleId());

            List<Long> itemIdList = getSqlPersister().getColumnLong(sql, params);
            // Rows stored with inheritable false keep their value, which lets an area opt out of a
            // value pushed down from an ancestor.
            getEntityPersister().executePureUpdate("UPDATE RoleAreaBizDataPermission SET permissionValue=:pv WHERE id IN (:idList) AND inheritable=true", MapEx.create("idList", itemIdList).set("pv", permissionValue));
        }
    }

    @Override
    public void modifyPermissionValue(long permissionId, String permissionValue, boolean inheritable, boolean inherit) {
        RoleAreaBizDataPermission item = find(RoleAreaBizDataPermission.class).getById(permissionId);
        item.setPermissionValueS(permissionValue);
        item.setInheritable(inheritable);
        if (inherit) {
            AreaInfoEntity node = find(AreaInfoEntity.class).getById(item.getAreaCode());
            String sql = "SELECT y.id \"id\"       FROM t_system_area_info x, t_system_area_biz_data_permission y      WHERE x.area_code = y.area_code        AND x.lft >= :lft        AND x.lft <= :rgt        AND y.role_id = :roleId";

            MapEx<?, ?> params = MapEx.create("lft", node.getLft()).set("rgt", node.getRgt()).set("roleId", item.getRoleId());

            List<Long> itemIdList = getSqlPersister().getColumnLong(sql, params);
            getEntityPersister().executePureUpdate("UPDATE RoleAreaBizDataPermission SET permissionValueS=:pv WHERE id IN (:idList) AND inheritable=true", MapEx.create("idList", itemIdList).set("pv", permissionValue));
        }
    }

    @Override
    public RoleAreaBizDataPermission getRolePermission(String roleId, Serializable areaCode) {
        return findEntity(RoleAreaBizDataPermission.class).eq("roleId", roleId).eq("areaCode", areaCode).getOne();
    }

    @Override
    public List<AreaBizDataDefine> getAreaBizDataDefines() {
        // Sorted by position, the same number that selects each item's character in
        // permission_value_s.
        return find(AreaBizDataDefine.class).asc("position").list();
    }

    /**
     * Collects every area code open to the current user for one business item. With no principal
     * the result stays as built, and a super user gets only the all-permissions marker with no
     * codes. isString chooses whether codes are read as text or as longs.
     */
    private AreaPermissionResult getAvailableAreaCodes(long bizItemCode, boolean isString) {
        AreaPermissionResult result = AreaPermissionResult.build();
        UserEntity currentUser = (UserEntity) SecurityUtils.getSubject().getPrincipal();
        if (currentUser != null) {
            if (currentUser.isSuper()) {
                result.setAllPermissions(true);
            } else {
                String userId = currentUser.getId();
                AreaInfoEntity userArea = getUserArea(userId);

                AreaBizDataDefine itemDefine = find(AreaBizDataDefine.class).getById(bizItemCode);

                MapEx<String, ?> params = new MapEx<>();
                params.set("userId", userId);
                params.set("userAreaLft", userArea == null ? null : userArea.getLft());
                params.set("userAreaRgt", userArea == null ? null : userArea.getRgt());
                // substr with a negative start counts back from the end of permission_value_s.
                // Position 0 becomes -1 and reads the last character; position 2 becomes -3 and
                // reads the third from last, so "0101" yields '1' there and the area qualifies.
                params.set("position", -1 * (itemDefine.getPosition() + 1));

                // An area is available when one of the user's roles has the flag set on it, or
                // when it lies within the user's own area subtree (none when the group has no
                // division: the null bounds match no row).
                String sql = "SELECT DISTINCT a.area_code \"area_code\"  FROM t_system_area_info a WHERE EXISTS (SELECT 1                  FROM t_system_area_biz_data_permission                 WHERE area_code = a.area_code                   AND role_id IN                       (SELECT roleId FROM t_system_userrole WHERE userId = :userId)                   AND substr(permission_value_s, :position,1)='1') OR        (a.lft >= :userAreaLft AND a.rgt <= :userAreaRgt) ";

                result.setAvailableAreaCodes(isString ? getSqlPersister().getColumn(sql, params) : getSqlPersister().getColumnLong(sql, params));
            }
        }
        return result;
    }

    private AreaInfoEntity getUserArea(String userId) {
        // Finds the user's area through the administrativedivision of the user's group, the same
        // link that findAreaPermissions joins on.
        String sql = "SELECT b.administrativedivision \"administrativedivision\"  FROM t_system_user a, t_system_group b WHERE a.groupId = b.id   AND a.id = ?";
        String areaCode = getSqlPersister().getOne(sql, userId);
        return find(AreaInfoEntity.class).getById(areaCode);
    }


    @Override
    public AreaPermissionResult getAvailableAreaCodes(long item) {
        return getAvailableAreaCodes(item, true);
    }

    /**
     * Limits the answer to the subtree of rootAreaCode. With no principal, or for a super user,
     * every code in that subtree is returned. For other users, the role-flag and own-area
     * conditions are ANDed onto the range filter.
     */
    public AreaPermissionResult getAvailableAreaCodes(long bizItemCode, String rootAreaCode, boolean isString) {
        AreaPermissionResult result = AreaPermissionResult.build();

        AreaInfoEntity rootArea = find(AreaInfoEntity.class).getById(rootAreaCode);
        MapEx<String, ?> params = new MapEx<>();
        params.set("rootLft", rootArea.getLft());
        params.set("rootRgt", rootArea.getRgt());
        String sql = "SELECT DISTINCT a.area_code \"area_code\"  FROM t_system_area_info a WHERE a.lft >= :rootLft   AND a.rgt <= :rootRgt";
        UserEntity currentUser = (UserEntity) SecurityUtils.getSubject().getPrincipal();
        if ((currentUser != null) && (!currentUser.isSuper())) {
            String userId = currentUser.getId();

            AreaInfoEntity userArea = getUserArea(userId);
            AreaBizDataDefine itemDefine = find(AreaBizDataDefine.class).getById(bizItemCode);

            params.set("userAreaLft", userArea == null ? null : userArea.getLft());
            params.set("userAreaRgt", userArea == null ? null : userArea.getRgt());
            params.set("userId", userId);
            params.set("position", -1 * (itemDefine.getPosition() + 1));

            // The OR is wrapped in parentheses so the root subtree bounds above still apply to
            // both alternatives.
            sql = sql + "   AND (EXISTS (SELECT 1                  FROM t_system_area_biz_data_permission                 WHERE area_code = a.area_code                   AND role_id IN                       (SELECT roleId FROM t_system_userrole WHERE userId = :userId)                   AND substr(permission_value_s, :position,1)='1') OR        (a.lft >= :userAreaLft AND a.rgt <= :userAreaRgt)) ";
        }

        result.setAvailableAreaCodes(isString ? getSqlPersister().getColumn(sql, params) : getSqlPersister().getColumnLong(sql, params));
        return result;
    }

    @Override
    public AreaPermissionResult getAvailableAreaCodes(long bizItemCode, String rootAreaCode) {
        return getAvailableAreaCodes(bizItemCode, rootAreaCode, true);
    }

    @Override
    public AreaPermissionResult findAreaPermissions() {
        AreaPermissionResult result = AreaPermissionResult.build();
        UserEntity currentUser = (UserEntity) SecurityUtils.getSubject().getPrincipal();
        if (currentUser != null) {
            if (currentUser.isSuper()) {  // 管理员有区域数据的所有权限
                result.setAllPermissions(true);
            } else {  // 非管理员首先获取用户所在的区域所拥有的权限
                StringBuffer sql = new StringBuffer();
                sql.append(" SELECT ");
                sql.append(" 	distinct t.area_code \"area_code\" ");
                sql.append(" FROM ");
                sql.append(" 	t_system_area_info t ");
                sql.append(" 	INNER JOIN ( ");
                sql.append(" 	SELECT ");
                sql.append(" 		c.lft \"lft\", ");
                sql.append(" 		c.rgt \"rgt\"");
                sql.append(" 	FROM ");
                sql.append(" 		t_system_user a ");
                sql.append(" 		INNER JOIN t_system_group b ON a.groupId = b.id ");
                sql.append(" 		INNER JOIN t_system_area_info c ON b.administrativedivision = c.area_code  ");
                sql.append(" 	WHERE ");
                sql.append(" 		a.id = ?  ");
                sql.append(" 		AND b.administrativedivision IS NOT NULL  ");
                sql.append(" 	) t1 ON t.lft >= t1.lft  ");
                sql.append(" 	AND t.rgt <= t1.rgt ");

                // The single placeholder binds the current user's id.
                result.setAvailableAreaCodes(getSqlPersister().getColumn(sql.toString(), currentUser.getId()));
            }

        }
        return result;
    }

    @Override
    public boolean hasPermissionArea(long item) {
        UserEntity currentUser = (UserEntity) SecurityUtils.getSubject().getPrincipal();
        if (currentUser == null) {
            return false;
        }
        AreaBizDataDefine define = find(AreaBizDataDefine.class).getById(item);

        String sql = "SELECT COUNT(*) " +
                "       FROM t_system_area_biz_data_permission " +
                "      WHERE role_id IN (SELECT roleId FROM t_system_userrole WHERE userId = :userId) " +
                "        AND substr(permission_value_s, :position,1)='1' ";


        // The COUNT(*) value comes back through getOne and is converted with Converter.toInt
        // before the comparison.
        String count = getSqlPersister().getOne(sql, MapEx.create("userId", currentUser.getId()).set("position", (-1) * (define.getPosition() + 1)));

        return Converter.toInt(count) > 0;
    }

}
