<#assign module = moduleName?uncap_first>
<#assign Module = moduleName?cap_first>
package ${packageName}.${module}.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.util.List;

/**
 * ${tableComment}Service
 */
public interface ${Module}Service extends BaseService {

	/**
	 * 分页查询${tableComment}
	 */
	Page fetch${Module}Page(int pageNow, int pageSize, MapEx params);

	/**
	 * 按主键删除${tableComment}
	 */
	void remove${Module}(List<String> ids);
}
