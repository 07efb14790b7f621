/*
 * Maintains the area tree in t_system_area_info, a nested set keyed by area code with lft/rgt
 * bounds. It adds and edits nodes from form data and lists child areas filtered by area data
 * permissions. saveAreaInfo either passes the map to addNode, which checks uniqueness before
 * createNode, or rewrites the name and code in SQL and repoints the children. The remove, create
 * and update hooks rebuild the dict_system_area_info dictionary cache and fire an area event
 * asynchronously. beforeRemove blocks removal while groups still reference the area.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.event.base.EventEnum;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.tree.base.TreeServiceImpl;
import io.maple.framework.core.utils.ThreadPoolUtil;
import io.maple.framework.system.entity.AreaBizDataDefine;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.UserEntity;
import io.maple.framework.system.service.AreaService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.springframework.stereotype.Service;

@Service
public class AreaServiceImpl extends TreeServiceImpl<AreaInfoEntity> implements AreaService<AreaInfoEntity> {

    /**
     * Tells the generic tree base which entity class its nodes are.
     */
    @Override
    protected Class<AreaInfoEntity> getConcreteNodeType() {
        return AreaInfoEntity.class;
    }

    //表单保存区域
    @Override
    public AreaInfoEntity saveAreaInfo(MapEx data){
        // isEdit picks the path: false creates a node, true edits the existing node identified by
        // its stored code oldId.
        boolean isEdit = data.getBoolean("isEdit");
        if (!isEdit){
            return addNode(data);
        }else{
            String id = data.getString(AreaInfoEntity.ID);
            String oldId = data.getString("oldId");
            String parentId = data.getString("parentId");
            String areaName = data.getString("title");
            // The code-clash check runs only when the code changes; if the code stays the same the
            // query would find the row itself and always fail.
            if (!oldId.equals(id) && find(AreaInfoEntity.class).eq(AreaInfoEntity.ID, id).getCount() > 0) {
                throw new BizException("区域代码重复，请重新输入!");
            }
            // Sibling titles must be unique; the node itself is excluded by its stored (old) code.
            if (find(AreaInfoEntity.class).eq("parentId",parentId).eq("title",areaName).ne(AreaInfoEntity.ID,oldId).getCount() > 0) {
                throw new BizException("同一层级下已存在该区域名称，请重新输入!");
            }
            // The row is located by its stored code oldId and given the new code and name in one
            // statement.
            String sql = "UPDATE t_system_area_info SET area_name=?, area_code=? WHERE area_code=?";
            this.getSqlPersister().executeNonQuery(sql, areaName, id, oldId);
            // 子区域随新代码更新上级
            this.getSqlPersister().executeNonQuery("UPDATE t_system_area_info SET parent_id=? WHERE parent_id=?", id, oldId);
            // The node is reloaded by its new code because the edit path never builds an entity;
            // afterUpdate then rebuilds the cache and fires the modified event.
            AreaInfoEntity result = find(AreaInfoEntity.class).getById(id);
            afterUpdate(result);
            return result;
        }
    }

    /**
     * 新增节点
     */
    private AreaInfoEntity addNode(MapEx data) {
        // The code check reads the raw map, while the sibling-name check reads parentId and title
        // from the copied entity.
        AreaInfoEntity item = new AreaInfoEntity();
        data.toEntity(item);
        String id = data.getString(AreaInfoEntity.ID);
        if (this.find(AreaInfoEntity.class).eq(AreaInfoEntity.ID, id).getCount() > 0) {
            throw new BizException("区域代码重复，请重新输入!");
        }
        if (this.find(AreaInfoEntity.class).eq("parentId",item.getParentId()).eq("title",item.getTitle()).getCount() > 0) {
            throw new BizException("同一层级下已存在该区域名称，请重新输入!");
        }
        this.createNode(item);
        return item;
    }

    /**
     * 删除前检查区域下是否有绑定的组织
     */
    @Override
    protected void beforeRemove(AreaInfoEntity node) {
        // The parameter name areaCodee must match the :areaCodee placeholder in the query below.
        MapEx<?, ?> params = MapEx.create("status", "0").set("areaCodee", node.getId());
        String bindSql = "select 1 from t_system_group where deleteState = :status and administrativedivision = :areaCodee limit 1";
        String groupArea = this.getSqlPersister().getOne(bindSql, params);
        // getOne gives "1" only when a group with deleteState "0" still names this code, so an
        // area with no such group can be removed.
        if ("1".equals(groupArea)) {
            throw new BizException("\u533a\u57df\u4e0b\u6709\u7ed1\u5b9a\u7684\u7ec4\u7ec7\uff0c\u8bf7\u5148\u89e3\u9664\u7ed1\u5b9a\u7684\u7ec4\u7ec7\u518d\u8fdb\u884c\u5220\u9664");
        }
    }

    @Override
    protected void afterRemove(AreaInfoEntity node, List<AreaInfoEntity> children) {
        // All three hooks follow this order: rebuild the area dictionary cache so lookups see the
        // change, then publish the matching event off the calling thread.
        KitAppCacheManager.getDictCache().build("dict_system_area_info");
        ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_AREA_REMOVED);
    }

    @Override
    protected void afterCreate(AreaInfoEntity node) {
        KitAppCacheManager.getDictCache().build(
                "dict_system_area_info");
        ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_AREA_ADDED);
    }

    @Override
    protected void afterUpdate(AreaInfoEntity node) {
        KitAppCacheManager.getDictCache().build(
                "dict_system_area_info");
        ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_AREA_MODIFIED);
    }

    /**
     * 区域分配时获取子区域
     */
    @Override
    public List<AreaInfoEntity> getChildrenForRole(Serializable nodeId, String roleId) {
        StringBuffer sql = new StringBuffer();
        // ifnull yields '0' when the role has no row for this area. The EXISTS filter keeps a
        // child only if it, or a node whose lft lies within its lft..rgt range (a descendant), has
        // a permission row for the role.
        sql.append(" 	  SELECT a.area_code 		\"id\",		   ")
		   .append("  	  	 a.parent_id 	\"parentId\",  ")
		   .append("        a.area_name 		\"title\",	   ")
		   .append("        a.area_code 		\"name\",	   ")
		   .append("        a.lft 			\"lft\",	   ")
		   .append("        a.rgt 			\"rgt\",	   	   ")
		   .append("        ifnull((SELECT permission_value_s FROM t_system_area_biz_data_permission WHERE role_id=? AND area_code=a.area_code ),'0') \"permissionValueS\" ")
		   .append("   FROM t_system_area_info a ")
		   .append("  WHERE a.parent_id=? ")
		   .append("    AND EXISTS (SELECT 1").append("          FROM t_system_area_info x, t_system_area_biz_data_permission y")
		   .append("         WHERE x.area_code = y.area_code")
		   .append("           AND x.lft >= a.lft").append("           AND x.lft <= a.rgt")
		   .append("           AND y.role_id = ?)")
		   .append("  ORDER BY a.lft");

        // Parameters bind in placeholder order: roleId for the flag subquery, nodeId as the
        // parent, then roleId again for EXISTS.
        List<MapEx<String,?>> rs = (List<MapEx<String, ?>>) this.getSqlPersister().find(sql.toString(), roleId,nodeId,roleId);
        return mapListToNodeList(rs);
    }

    /**
     * 用户所属角色前面的区域数据权限加上用户所属机构所在的区域
     */
	@Override
	public List<AreaInfoEntity> getChildrenForUser(Serializable nodeId,String userId, long bizItemCode) {
	
		// The position selects one character of permission_value_s. (position+1)*-1 turns 0 into
		// -1 and 2 into -3, and substr counts a negative start from the end, so these read the
		// last and third-to-last flags.
		AreaBizDataDefine df = this.find(AreaBizDataDefine.class).getById(bizItemCode);
		int position = (df.getPosition()+1)*-1;
		UserEntity user = this.find(UserEntity.class).getById(userId);
		String groupId = user.getGroupId();
		GroupEntity group = this.find(GroupEntity.class).getById(groupId);
		String groupAreaCode = group.getAdministrativedivision();
		// The bounds of the user's group area feed the second EXISTS. A child passes if it is an
		// ancestor of that area, the area itself, or inside it.
		AreaInfoEntity area = this.find(AreaInfoEntity.class).getById(groupAreaCode);
		
		StringBuffer sql = new StringBuffer();
		   sql.append(" 	  SELECT a.area_code 		\"id\",		   ")
   		   .append("  	  	 a.parent_id 	\"parentId\",  ")
   		   .append("        a.area_name 		\"title\",	   ")
   		   .append("        a.area_code 		\"name\",	   ")
   		   .append("        a.lft 			\"lft\",	   ")
   		   .append("        a.rgt 			\"rgt\"	   	   ")
   		   .append("   FROM t_system_area_info a ")
   		   .append("  WHERE a.parent_id=? ")
   		   .append("    AND ( EXISTS (SELECT 1").append("          FROM t_system_area_info x, t_system_area_biz_data_permission y")
   		   .append("         WHERE x.area_code = y.area_code")
   		   .append("           AND x.lft >= a.lft").append("           AND x.lft <= a.rgt")
   		   .append("           AND y.role_id IN (SELECT roleId FROM t_system_userrole WHERE userId=?) ")
   		   .append("\t\t\tAND substr(y.permission_value_s,?,1)='1' ) OR EXISTS(SELECT 1 FROM t_system_area_info k WHERE (k.lft>=? AND k.rgt<=?) AND (k.lft>=a.lft AND k.rgt<=a.rgt)))")
   		   .append("  ORDER BY a.lft");
	   // Bound in order: nodeId, userId, position, area lft, area rgt. Unlike the role query,
	   // titles get no suffix and no extra map is set.
	   List<MapEx<String,?>> rs = (List<MapEx<String, ?>>) this.getSqlPersister().find(sql.toString(), nodeId,userId,position,area.getLft(),area.getRgt());
	   List<AreaInfoEntity> list = new ArrayList<>();
	   for(MapEx<String, ?> item:rs){
		   AreaInfoEntity node = Assembler.mapToEntity(item, AreaInfoEntity.class);
		   list.add(node);
	   }
	   return list;

	}

	private List<AreaInfoEntity> mapListToNodeList( List<MapEx<String,?>> rs) {
        List<AreaInfoEntity> list = Lists.newArrayList();
        for (MapEx<String, ?> item : rs) {
            // ps is a string for rows from getChildrenForRole because ifnull supplies '0' there.
            String ps = item.getString("permissionValueS");
            AreaInfoEntity node = Assembler.mapToEntity(item, AreaInfoEntity.class);
            // For example, title X with flags "0010" becomes "X(1)", and with "0" it becomes
            // "X(0)". The suffix shows whether the role holds any flag on the area.
            node.setTitle(node.getTitle() + "(" + (ps.indexOf('1')>=0?"1":"0")+")");
            MapEx<String,?> extra = new MapEx<>();
            // The full flag string is kept in extra so callers can read each individual flag.
            extra.set("permissionValueS", ps);
            node.setExtra( extra);
            list.add(node);
        }
        return list;
    }
}
