/*
 * Maintains the organization tree stored in t_system_group on top of the generic tree base class.
 * Listing, creating and editing all filter on deleteState "0" and, in SaaS slave mode, on the
 * current tenant id. Each new node gets a groupMark made by extending the largest live sibling
 * mark, or the parent's mark, by two digits. The overridden hooks refuse removal while users are
 * bound to a group. After a create, update or remove, they rebuild the "dict_group_cache"
 * dictionary cache and then fire the matching asynchronous group event.
 */
package io.maple.framework.system.service.impl;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.pinyin.PinyinUtil;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.event.base.EventEnum;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.tree.base.TreeServiceImpl;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.ThreadPoolUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.service.SystemGroupService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SystemGroupServiceImpl extends TreeServiceImpl<GroupEntity> implements SystemGroupService<GroupEntity> {

	
	@Override
	protected Class<GroupEntity> getConcreteNodeType() {
		return GroupEntity.class;
	}
	
	/**
	 * Pages live groups with the most recently updated first; the caller's params map doubles as
	 * the bind map, so the keys set here are added to it.
	 */
	@Override
	public Page<?> findGroupPage(int pageNow, int pageSize, MapEx params) {
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	g.id \"id\", ");
		sql.append(" 	g.groupName \"groupName\", ");
		sql.append(" 	g.groupMark \"groupMark\", ");
		sql.append(" 	g.groupSimple \"groupSimple\", ");
		sql.append(" 	g.organizationType \"organizationType\", ");
		sql.append(" 	g.isStop \"isStop\"");
		sql.append(" FROM ");
		sql.append(" 	t_system_group g ");
		sql.append(" WHERE ");
		sql.append("    g.deleteState = :deleteState ");
		params.set("deleteState", "0");
		if(Application.getInstance().isSaasSlaveMode()) {
			sql.append(" AND g.saas_id = :saasId");
			params.set("saasId",  ApplicationContextHolder.getCurrentSaasId());
		}
		String parentId = params.getString("parentId");
		// parentId is already in params under the same name, so only the clause is added; a blank
		// value lists live groups at every level.
		if(!StringUtil.isBlank(parentId)) {
			sql.append(" AND g.parentId=:parentId ");
		}
		sql.append(" ORDER BY g.updateDate DESC ");
		return getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), params);
	}

	@Override
	protected void beforeRemove(GroupEntity node) {
		// The probe yields "1" when at least one user-group row points at this group, and the
		// BizException then aborts the removal.
		String bindSql = "select 1 from t_system_usergroup where groupId = ? limit 1";
		String userGroup = getSqlPersister().getOne(bindSql, node.getId());
		if("1".equals(userGroup)) {
			throw new BizException("组织下有绑定的用户，请先解除绑定的用户再进行删除");
		}
	}

	/**
	 * The three after-hooks share one pattern: the cache is rebuilt first on the calling thread,
	 * then the event type matching the operation is fired asynchronously.
	 */
	@Override
	protected void afterRemove(GroupEntity node, List<GroupEntity> children) {
		// 刷新缓存
		KitAppCacheManager.getDictCache().build("dict_group_cache");

		// 执行异步group删除事件
		ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_GROUP_REMOVE);
	}

	
	@Override
	protected void afterCreate(GroupEntity node) {
		// 刷新缓存
		KitAppCacheManager.getDictCache().build("dict_group_cache");
		
		// 执行异步group添加事件
		ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_GROUP_ADDED);
	}


	@Override
	protected void afterUpdate(GroupEntity node) {
		// 刷新缓存
		KitAppCacheManager.getDictCache().build("dict_group_cache");
		
		// 执行异步group修改事件
	     ThreadPoolUtil.asyncFireEvent(EventEnum.AFTER_GROUP_MODIFIED);
	}

	@Override
	public GroupEntity saveGroupInfo(MapEx data) {
		boolean isEdit = data.getBoolean("isEdit");
		if(!isEdit) { //表示新增组织信息
			return addNode(data);
		} else {
			String id = data.getString(GroupEntity.ID, "");
			String now = Utils.getNow();
			String groupName = data.getString("title"); 
			String parentId = data.getString("parentId");
			// Another live group with the same title under the same parent, other than the row
			// being edited, rejects the save; the tenant filter is added only in slave mode.
			EntityFetcher<GroupEntity> fetcher = find(GroupEntity.class).eq("title", groupName).ne(GroupEntity.ID, id).eq("deleteState", "0").eq("parentId", parentId);
			if(Application.getInstance().isSaasSlaveMode()) {
				fetcher.eq("saasId", ApplicationContextHolder.getCurrentSaasId());
			}
			if(fetcher.getCount() > 0) {
				throw new BizException("该节点下的机构名称已存在，请核实。");
			}
			GroupEntity group = findEntityById(GroupEntity.class, id);
			Assembler.mapToEntity(data, group);
			group.setUpdateDate(now);
			// This runs after mapToEntity, so in slave mode a saasId in the request data cannot
			// move the group to another tenant.
			if(Application.getInstance().isSaasSlaveMode()) {
				group.setSaasId(ApplicationContextHolder.getCurrentSaasId());
			}
			getEntityPersister().update(group);
			return find(GroupEntity.class).getById(id);
		}
	}
	
	/**
	 * Outside slave mode the tenant comes from data's "saasId" and may be null; the duplicate
	 * check below then compares names across all tenants.
	 */
	private GroupEntity addNode(MapEx data) {
		String saasId = null;
		if(Application.getInstance().isSaasSlaveMode()) {
			saasId = ApplicationContextHolder.getCurrentSaasId();
		} else  {
			saasId = data.getString("saasId", null);
		}
		
		GroupEntity item = new GroupEntity();
		data.toEntity(item);
		String parentId = data.getString("parentId");
		String groupName = data.getString("title"); 
		EntityFetcher<GroupEntity> fetcher = find(GroupEntity.class).eq("title", groupName).eq("deleteState", "0").eq("parentId", parentId);
		if(Application.getInstance().isSaasSlaveMode()) {
			fetcher.eq("saasId", saasId);
		}
		if(fetcher.getCount() > 0) {
			throw new BizException("该节点下的机构名称已存在，请核实。");
		}
		
		String now = Utils.getNow();
		// The mark is computed before createNode, so the new row is not yet part of the max query.
		item.setGroupMark(getNextGroupMark(parentId));
		item.setIsStop("0");
		item.setDeleteState("0");
		item.setSaasId(saasId);
		item.setCreateDate(now);
		item.setUpdateDate(now);
		
		if(StringUtil.isNotBlank(groupName)) {
			// Example: groupName "技术部" gives the first letters "jsb", stored as "JSB".
			item.setGroupSimple(PinyinUtil.getFirstLetter(groupName,"").toUpperCase());
		}
		
		createNode(item);
		return item;
	}
	
	/**
	 * Example: the largest live sibling mark "010203" keeps the prefix "0102". Its last two chars
	 * "03" plus 1 give 4, padded to "04", so the result is "010204". For sibling "0199" the sum
	 * 100 has three digits, and the result is "01100".
	 */
	@Override
	public String getNextGroupMark(String parentId) {
		StringBuffer sql = new StringBuffer();
		MapEx params = new MapEx<>();
		sql.append("select max(groupMark) from t_system_group t where t.parentId = :parentId and t.deleteState = :deleteState");
		params.set("parentId", parentId);
		params.set("deleteState", "0");
		if(Application.getInstance().isSaasSlaveMode()) {
			sql.append(" and t.saas_id = :saasId");
			params.set("saasId", ApplicationContextHolder.getCurrentSaasId());
		}
		String groupMark = getSqlPersister().getOne(sql.toString(), params);
		// A blank result means the parent has no live child yet, so the first child gets the
		// parent's mark plus "01"; for example "01" gives "0101". A missing parent raises
		// BizException.
		if(StringUtil.isBlank(groupMark)) {
			GroupEntity group = findEntityById(GroupEntity.class, parentId);
			if(group == null) {
				throw new BizException("组织不存在");
			}
			return group.getGroupMark() + "01";
		} else {
			int groupMarkLength = groupMark.length();
			String last = groupMark.substring(groupMarkLength - 2);
			String next = String.valueOf(NumberUtil.add(last, "1"));
			if(next.length() == 1) {
				next = StrUtil.padPre(next, 2, "0");
			}
			return groupMark.substring(0, groupMarkLength - 2) + next;
		}
	}
}
