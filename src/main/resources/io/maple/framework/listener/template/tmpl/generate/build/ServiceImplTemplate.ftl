<#assign module = moduleName?uncap_first>
<#assign Module = moduleName?cap_first>
package ${packageName}.${module}.service.impl;

import ${packageName}.${module}.service.${Module}Service;
import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * ${tableComment}Service实现
 */
@Service
public class ${Module}ServiceImpl extends BaseServiceImpl implements ${Module}Service {

	@Override
	public Page fetch${Module}Page(int pageNow, int pageSize, MapEx params) {
		StringBuffer sql = new StringBuffer();
		// 主键以 id 返回，与实体的 id 属性一致
		sql.append(" SELECT ${tableColumnsWithAlias}<#if columnId != "id">, ${tableAlias}.${columnId} AS id</#if> ");
		sql.append(" FROM ${realTableName} ${tableAlias} ");
		sql.append(" WHERE 1 = 1 ");
<#list tableDataSearch as item>
		if (StringUtil.isNotBlank(params.getString("${item.attr}"))) {
			sql.append(" AND ${tableAlias}.${item.field} LIKE concat('%', :${item.attr}, '%') ");
		}
</#list>

		return getSqlPersister().findHumpPagination(pageNow, pageSize, sql.toString(), params);
	}

	@Override
	public void remove${Module}(List<String> ids) {
		getSqlPersister().executeNonQuery("DELETE FROM ${realTableName} WHERE ${columnId} IN (:ids)", MapEx.create("ids", ids));
	}
}
