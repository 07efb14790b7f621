/*
 * Answers area-permission queries. One method reads the administrative division of a user's group.
 * The other lists area codes beneath an area using the nested-set lft/rgt columns of
 * t_system_area_info.
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.data.StringBufferEx;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.system.entity.AreaInfoEntity;
import io.maple.framework.system.service.FrameworkCommonService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 框架层常用服务。
 *
 */
@Service
public class FrameworkCommonServiceImpl extends BaseServiceImpl implements FrameworkCommonService{

	@Override
	public List<String> findAreaPermissions(String userId, long bizItemCode, String rootAreaCode) {
		// Joins the user to its group and returns the group's division; the result is empty when
		// the group has none.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" \tb.administrativedivision \"administrativedivision\" ");
		sql.append(" FROM ");
		sql.append(" \tt_system_user a ");
		sql.append(" LEFT JOIN t_system_group b ON a.groupId = b.id ");
		sql.append(" WHERE ");
		sql.append(" \ta.id = ? and b.administrativedivision is not null");
		return getSqlPersister().getColumn(sql.toString(), userId);
	}

	/**
	 * 查询某个区划以下的所有区划编码。（默认包含区划本身）
	 */
	@Override
	public List<String> findAreaBelowPermissions(String areaCode,boolean ...containsCurrentArea) {
		// Without the flag, the area itself is included.
		boolean currentArea = containsCurrentArea.length>0 ? containsCurrentArea[0] : true;
		
		List<String> result = Lists.newArrayList();
		// A blank code or an unknown area returns an empty list without querying.
		if(StringUtil.isBlank(areaCode)){
			return result;
		}
		AreaInfoEntity areaInfo = this.findEntityById(AreaInfoEntity.class, areaCode);
		
		if(areaInfo==null){
			return result;
		}
		
		StringBufferEx sql = new StringBufferEx();
		sql.append(" select a.area_code \"areaCode\" from t_system_area_info a ");
		sql.append(" where 1=1");
		// Descendants have lft/rgt inside the area's range. For an area with lft 2 and rgt 9, the
		// inclusive form also returns the area itself, while the strict form returns only areas
		// within 3–8. Ordering by lft gives parents before children.
		if(currentArea){
			sql.append(" and a.lft >= ? and a.rgt <= ?");
		}else{
			sql.append(" and a.lft > ? and a.rgt < ?");
		}
		sql.append(" order by a.lft asc");
		
		return this.getSqlPersister().getColumn(sql.toString(), areaInfo.getLft(),areaInfo.getRgt());
	}
	

}
