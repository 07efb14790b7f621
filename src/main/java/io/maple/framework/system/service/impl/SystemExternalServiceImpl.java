/*
 * Maintains the registry of external interfaces, each mapping a unique serviceId to an existing
 * Spring bean and its class name. Saving checks uniqueness and bean existence before writing, then
 * drops the cache entry for the record's previous serviceId. Removal deletes the row by serviceId
 * with plain SQL.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.SystemExternalInterface;
import io.maple.framework.system.service.SystemExternalService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SystemExternalServiceImpl extends BaseServiceImpl implements SystemExternalService {

	@Override
	public List<SystemExternalInterface> findItems() {
		return getEntityPersister().find(SystemExternalInterface.class).asc("serviceId").list();
	}

	@Override
	public SystemExternalInterface saveExternalInterface(MapEx data) {
		String id = data.getString(SystemExternalInterface.ID, "");
		// A non-blank id means an edit; a blank or missing id means a new record.
		boolean isEdit = StringUtil.isNotBlank(id);
		String serviceId = data.getString("serviceId", "");
		EntityFetcher<SystemExternalInterface> fetcher = findEntity(SystemExternalInterface.class);
		// The uniqueness check excludes the record being edited, so resaving an interface under
		// its own serviceId passes.
		fetcher.eq("serviceId", serviceId);
		if (isEdit) {
			fetcher.ne(SystemExternalInterface.ID, id);
		}
		if (fetcher.getCount() > 0) {
			throw new BizException("接口号已存在，请核实。");
		}
		String beanId = data.getString("beanId");
		// getBean 对不存在的 Bean 抛出异常而不返回 null，故先判断是否存在
		if (!Application.getInstance().getContext().containsBean(beanId)) {
			throw new BizException("Spring Bean ID “" + beanId + "” 不存在！");
		}
		// The bean's type supplies the class name stored on the record.
		Class<?> beanType = Application.fetchBeanType(beanId);
		SystemExternalInterface item = isEdit ? 
				findEntityById(SystemExternalInterface.class, id) :
					new SystemExternalInterface();
		// Creation time and creating user are only stamped on a new record.
		if (!isEdit) {
			item.setCreateTime(Utils.now());
			item.setCreateUserId(data.getString("userId"));
		}
		// className comes from the bean's type and is set after the submitted data is copied in.
		String oldServiceId = item.getServiceId();
		Assembler.mapToEntity(data, item);
		item.setClassName(beanType.getName());
		getEntityPersister().saveOrUpdate(item);
		// 修改时先移除旧接口号的缓存项，接口号改了的话旧接口号不再可调用
		if (oldServiceId != null) {
			KitAppCacheManager.getExternalInterfaceCache().remove(oldServiceId);
		}
		
		return item;
	}
	
	@Override
	public void removeExternalInterface(String serviceId) {
		String sql = "delete from t_system_external_interfaces where service_id = ?";
		getSqlPersister().executeNoneQuery(sql, serviceId);
	}
}
